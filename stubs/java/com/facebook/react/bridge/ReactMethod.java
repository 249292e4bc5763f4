// Stand-in for React Native's com.facebook.react.bridge.ReactMethod, for running on a JVM under
// Robolectric. ReactContext.callJs reaches the methods that carry it.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
  /** A synchronous method returns its result to JavaScript instead of settling a promise. */
  boolean isBlockingSynchronousMethod() default false;
}
