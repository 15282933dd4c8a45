// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): a JavaScript function handed to a native method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
