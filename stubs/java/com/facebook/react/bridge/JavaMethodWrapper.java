// Stand-in for React Native's com.facebook.react.bridge.JavaMethodWrapper, for running on a JVM
// under Robolectric: it turns a JavaScript call into a call of a module's @ReactMethod, private
// ones too, converting each argument to the parameter's type as the bridge does.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JavaMethodWrapper {
  private JavaMethodWrapper() {}

  /**
   * Arguments: null, Boolean, a Number (to int, long, float or double, truncating as the bridge
   * does), String, a ReadableMap or Map, a ReadableArray or List, a Promise or a Callback.
   */
  public static Object invoke(NativeModule module, String methodName, Object[] args) {
    // React Native builds one wrapper per method and reads its arguments from a ReadableArray.
    // This static helper takes plain Java values and finds the method by its name and argument
    // count.
    Method method = findReactMethod(module.getClass(), methodName, args.length);
    if (method == null) {
      throw new IllegalArgumentException(
          module.getName() + " has no @ReactMethod " + methodName + " taking " + args.length
              + " arguments");
    }
    Class<?>[] types = method.getParameterTypes();
    Object[] javaArgs = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      try {
        javaArgs[i] = toJava(args[i], types[i]);
      } catch (ClassCastException | IllegalArgumentException e) {
        throw new IllegalArgumentException(
            module.getName() + "." + methodName + ": argument " + i + " (" + args[i]
                + ") does not fit " + types[i].getSimpleName(), e);
      }
    }
    method.setAccessible(true);
    try {
      return method.invoke(module, javaArgs);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new RuntimeException(cause);
    }
  }

  /** The class's own methods first, then its superclasses' (a spec's abstract ones dispatch). */
  private static Method findReactMethod(Class<?> type, String name, int argCount) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (Method method : c.getDeclaredMethods()) {
        if (method.getName().equals(name)
            && method.getParameterCount() == argCount
            && !method.isBridge()
            && method.isAnnotationPresent(ReactMethod.class)) {
          return method;
        }
      }
    }
    return null;
  }

  private static Object toJava(Object arg, Class<?> type) {
    if (type == Dynamic.class) {
      return new DynamicFromObject(Arguments.makeNativeObject(arg));
    }
    if (arg == null) {
      if (type.isPrimitive()) {
        throw new IllegalArgumentException("null for a primitive");
      }
      return null;
    }
    if (type == boolean.class || type == Boolean.class) {
      return (Boolean) arg;
    }
    if (type == int.class || type == Integer.class) {
      return ((Number) arg).intValue();
    }
    if (type == long.class || type == Long.class) {
      return ((Number) arg).longValue();
    }
    if (type == float.class || type == Float.class) {
      return ((Number) arg).floatValue();
    }
    if (type == double.class || type == Double.class) {
      return ((Number) arg).doubleValue();
    }
    if (type == String.class) {
      return (String) arg;
    }
    if (type == ReadableMap.class || type == ReadableArray.class) {
      return type.cast(Arguments.makeNativeObject(arg));
    }
    return type.cast(arg);
  }
}
