// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): collects the settings of an instance manager.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private Application application;
    private String bundleAssetName;
    private String jsMainModulePath;
    private final List<ReactPackage> packages = new ArrayList<>();
    private boolean useDeveloperSupport;
    private LifecycleState initialLifecycleState;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        this.jsMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> packages) {
        this.packages.addAll(packages);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    /**
     * React Native checks these settings with assertions that throw AssertionError, while this
     * stub throws IllegalStateException; it also has no bundle loader, so here only a bundle asset
     * name meets the bundle checks.
     */
    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("No application set on the builder");
        }
        if (initialLifecycleState == null) {
            throw new IllegalStateException("No initial lifecycle state set on the builder");
        }
        if (!useDeveloperSupport && bundleAssetName == null) {
            throw new IllegalStateException("A bundle asset is needed when developer support is off");
        }
        if (bundleAssetName == null && jsMainModulePath == null) {
            throw new IllegalStateException("Neither a main module path nor a bundle asset is set");
        }
        return new ReactInstanceManager(application, bundleAssetName, jsMainModulePath,
                new ArrayList<>(packages), useDeveloperSupport, initialLifecycleState);
    }
}
