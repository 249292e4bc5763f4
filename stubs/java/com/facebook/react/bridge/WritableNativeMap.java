// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap, for running on a JVM
// under Robolectric. React Native keeps its entries in native memory (libreactnativejni); this one
// keeps them in a LinkedHashMap, in the order they were put.
package com.facebook.react.bridge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> mEntries = new LinkedHashMap<>();

  public WritableNativeMap() {}

  @Override
  public boolean hasKey(String name) {
    return mEntries.containsKey(name);
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) required(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) required(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) required(name)).intValue();
  }

  @Override
  public String getString(String name) {
    return (String) mEntries.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) mEntries.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) mEntries.get(name);
  }

  @Override
  public ReadableType getType(String name) {
    // A missing key reaches typeOf as null, as a null entry does; React Native's getType throws
    // NoSuchKeyException there.
    return Arguments.typeOf(mEntries.get(name));
  }

  @Override
  public Iterator<Map.Entry<String, Object>> getEntryIterator() {
    return Collections.unmodifiableMap(mEntries).entrySet().iterator();
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : mEntries.entrySet()) {
      result.put(entry.getKey(), Arguments.toJavaValue(entry.getValue()));
    }
    return result;
  }

  @Override
  public void putNull(String key) {
    mEntries.put(key, null);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mEntries.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mEntries.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mEntries.put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    mEntries.put(key, value);
  }

  @Override
  public void putArray(String key, ReadableArray value) {
    // Stores the caller's array itself, so its later changes show here; React Native takes only
    // native arrays and consumes them.
    mEntries.put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    // Likewise keeps the map itself.
    mEntries.put(key, value);
  }

  private Object required(String name) {
    if (!mEntries.containsKey(name)) {
      throw new IllegalArgumentException("No key \"" + name + "\" in map");
    }
    Object value = mEntries.get(name);
    if (value == null) {
      throw new IllegalArgumentException("Key \"" + name + "\" holds null");
    }
    return value;
  }

  @Override
  public String toString() {
    return mEntries.toString();
  }
}
