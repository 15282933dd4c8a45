// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): makes the native views JavaScript names. JavaScript does not run here,
// so views are made only when something calls createViewInstance.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    public abstract T createViewInstance(ThemedReactContext reactContext);

    public void onCatalystInstanceDestroy() {
    }
}
