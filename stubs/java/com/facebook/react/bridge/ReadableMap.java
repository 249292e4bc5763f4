// Stand-in for React Native's com.facebook.react.bridge.ReadableMap, for running on a JVM under
// Robolectric: a JavaScript object as the native side reads it.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Has no isNull, getDynamic or keySetIterator, unlike React Native's interface.
 */
public interface ReadableMap {
  boolean hasKey(String name);

  /** The primitive getters throw when the key is missing or holds null. */
  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  /** The object getters give null when the key is missing or holds null. */
  String getString(String name);

  ReadableArray getArray(String name);

  ReadableMap getMap(String name);

  ReadableType getType(String name);

  Iterator<Map.Entry<String, Object>> getEntryIterator();

  /** Nested maps become HashMaps and nested arrays ArrayLists. */
  HashMap<String, Object> toHashMap();
}
