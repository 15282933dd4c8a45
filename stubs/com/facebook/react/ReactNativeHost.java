// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): the host an application declares, with its packages and the developer
// support flag.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract boolean getUseDeveloperSupport();

    public abstract List<ReactPackage> getPackages();
}
