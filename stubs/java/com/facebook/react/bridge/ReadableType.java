// Stand-in for React Native's com.facebook.react.bridge.ReadableType, for running on a JVM under
// Robolectric: the JavaScript type of a value in a map, an array or a Dynamic.
package com.facebook.react.bridge;

public enum ReadableType {
  Null,
  Boolean,
  Number,
  String,
  Map,
  Array
}
