// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): marks the module methods JavaScript may call; kept at run time so a run
// can find and call them.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
