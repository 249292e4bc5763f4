// Stand-in for React Native's com.facebook.react.bridge.Arguments, for running on a JVM under
// Robolectric: makes maps and arrays (backed by Java collections) and turns plain Java values into
// the values JavaScript hands over (numbers as Double, Map as ReadableMap, List as ReadableArray).
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
    WritableNativeMap result = new WritableNativeMap();
    if (map != null) {
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        put(result, entry.getKey(), makeNativeObject(entry.getValue()));
      }
    }
    return result;
  }

  public static WritableNativeArray makeNativeArray(List<?> list) {
    WritableNativeArray result = new WritableNativeArray();
    if (list != null) {
      for (Object value : list) {
        push(result, makeNativeObject(value));
      }
    }
    return result;
  }

  /**
   * Null, Boolean, String, ReadableMap and ReadableArray stay as they are; a Number becomes a
   * Double, a Map a ReadableMap, and a List or Object[] a ReadableArray.
   */
  @SuppressWarnings("unchecked")
  public static Object makeNativeObject(Object value) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Map) {
      return makeNativeMap((Map<String, Object>) value);
    }
    if (value instanceof List) {
      return makeNativeArray((List<?>) value);
    }
    if (value instanceof Object[]) {
      return makeNativeArray(Arrays.asList((Object[]) value));
    }
    // Any other value, a Bundle or a primitive array among them, throws here. React Native's
    // Arguments also converts Bundles and primitive arrays.
    typeOf(value);
    return value;
  }

  static ReadableType typeOf(Object value) {
    if (value == null) {
      return ReadableType.Null;
    }
    if (value instanceof Boolean) {
      return ReadableType.Boolean;
    }
    if (value instanceof Number) {
      return ReadableType.Number;
    }
    if (value instanceof String) {
      return ReadableType.String;
    }
    if (value instanceof ReadableMap) {
      return ReadableType.Map;
    }
    if (value instanceof ReadableArray) {
      return ReadableType.Array;
    }
    throw new IllegalArgumentException(
        "Cannot convert argument of type " + value.getClass());
  }

  static Object toJavaValue(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }

  private static void put(WritableMap map, String key, Object value) {
    switch (typeOf(value)) {
      case Null:
        map.putNull(key);
        break;
      case Boolean:
        map.putBoolean(key, (Boolean) value);
        break;
      case Number:
        map.putDouble(key, ((Number) value).doubleValue());
        break;
      case String:
        map.putString(key, (String) value);
        break;
      case Map:
        map.putMap(key, (ReadableMap) value);
        break;
      case Array:
        map.putArray(key, (ReadableArray) value);
        break;
    }
  }

  private static void push(WritableArray array, Object value) {
    switch (typeOf(value)) {
      case Null:
        array.pushNull();
        break;
      case Boolean:
        array.pushBoolean((Boolean) value);
        break;
      case Number:
        array.pushDouble(((Number) value).doubleValue());
        break;
      case String:
        array.pushString((String) value);
        break;
      case Map:
        array.pushMap((ReadableMap) value);
        break;
      case Array:
        array.pushArray((ReadableArray) value);
        break;
    }
  }
}
