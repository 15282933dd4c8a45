// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): the host lifecycle states an instance manager moves through.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
