// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): what runs when JavaScript does not consume a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
