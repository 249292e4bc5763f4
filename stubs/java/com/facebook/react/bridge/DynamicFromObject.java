// Stand-in for React Native's com.facebook.react.bridge.DynamicFromObject, for running on a JVM
// under Robolectric: a Dynamic over a value as JavaScript hands it over (null, Boolean, a Number,
// String, ReadableMap or ReadableArray). Reading it as the wrong type throws ClassCastException.
package com.facebook.react.bridge;

public class DynamicFromObject implements Dynamic {
  private final Object mObject;

  public DynamicFromObject(Object object) {
    mObject = object;
  }

  @Override
  public boolean isNull() {
    return mObject == null;
  }

  @Override
  public ReadableType getType() {
    return Arguments.typeOf(mObject);
  }

  @Override
  public boolean asBoolean() {
    return (Boolean) mObject;
  }

  @Override
  public double asDouble() {
    return ((Number) mObject).doubleValue();
  }

  @Override
  public int asInt() {
    return ((Number) mObject).intValue();
  }

  @Override
  public ReadableArray asArray() {
    return (ReadableArray) mObject;
  }

  @Override
  public ReadableMap asMap() {
    return (ReadableMap) mObject;
  }
}
