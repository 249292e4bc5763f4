// Stand-in for React Native's com.facebook.react.bridge.Promise, for running on a JVM under
// Robolectric. PromiseImpl is the implementation that keeps the outcome.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(String code, String message, Throwable throwable);

  void reject(Throwable throwable);

  void reject(String message);
}
