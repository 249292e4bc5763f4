// Stand-in for React Native's com.facebook.react.bridge.Dynamic, for running on a JVM under
// Robolectric: a JavaScript value of a type known only at run time.
package com.facebook.react.bridge;

public interface Dynamic {
  /**
   * Unlike React Native's Dynamic, this one has no asString.
   */
  boolean isNull();

  ReadableType getType();

  boolean asBoolean();

  double asDouble();

  int asInt();

  ReadableArray asArray();

  ReadableMap asMap();
}
