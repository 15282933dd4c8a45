// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): a view manager whose views need no layout node of their own.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Void> {
}
