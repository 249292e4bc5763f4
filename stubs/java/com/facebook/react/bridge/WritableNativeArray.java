// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray, for running on a JVM
// under Robolectric. React Native keeps its entries in native memory (libreactnativejni); this
// one keeps them in an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<Object> mEntries = new ArrayList<>();

  public WritableNativeArray() {}

  @Override
  public int size() {
    return mEntries.size();
  }

  @Override
  public double getDouble(int index) {
    return ((Number) required(index)).doubleValue();
  }

  @Override
  public int getInt(int index) {
    return ((Number) required(index)).intValue();
  }

  @Override
  public String getString(int index) {
    return (String) mEntries.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) mEntries.get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) mEntries.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object entry : mEntries) {
      result.add(Arguments.toJavaValue(entry));
    }
    return result;
  }

  @Override
  public void pushNull() {
    mEntries.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    mEntries.add(value);
  }

  @Override
  public void pushDouble(double value) {
    mEntries.add(value);
  }

  @Override
  public void pushInt(int value) {
    mEntries.add(value);
  }

  @Override
  public void pushString(String value) {
    mEntries.add(value);
  }

  @Override
  public void pushArray(ReadableArray array) {
    // Keeps the caller's array itself, so later changes to it show here; React Native takes only
    // native arrays and consumes them.
    mEntries.add(array);
  }

  @Override
  public void pushMap(ReadableMap map) {
    // Likewise keeps the map itself.
    mEntries.add(map);
  }

  private Object required(int index) {
    Object value = mEntries.get(index);
    if (value == null) {
      throw new IllegalArgumentException("Index " + index + " holds null");
    }
    return value;
  }

  @Override
  public String toString() {
    return mEntries.toString();
  }
}
