// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): a native module, known to JavaScript by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
