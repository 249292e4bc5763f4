// Stand-in for React Native's com.facebook.react.bridge.ReadableArray, for running on a JVM under
// Robolectric: a JavaScript array as the native side reads it.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Has no getBoolean, isNull or getType, unlike React Native's.
 */
public interface ReadableArray {
  int size();

  /** The primitive getters throw when the entry holds null. */
  double getDouble(int index);

  int getInt(int index);

  String getString(int index);

  ReadableArray getArray(int index);

  ReadableMap getMap(int index);

  /** Nested maps become HashMaps and nested arrays ArrayLists. */
  ArrayList<Object> toArrayList();
}
