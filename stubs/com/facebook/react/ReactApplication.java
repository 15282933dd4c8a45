// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): the application interface that hands out the React Native host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
