// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): base of native modules written in Java or Kotlin.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}
