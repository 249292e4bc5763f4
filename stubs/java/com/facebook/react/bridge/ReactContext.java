// Stand-in for React Native's com.facebook.react.bridge.ReactContext, for running on a JVM under
// Robolectric. It holds what a running React instance holds: the current activity, the lifecycle
// and activity listeners, the native modules by name, and the JavaScript side: the events that
// reached it through RCTDeviceEventEmitter (recorded in order and printed), and callJs, which
// calls a module's @ReactMethod by module and method name as the bridge does.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {

  /** One event that reached the JavaScript side. */
  public static final class EmittedEvent {
    private final String mName;
    private final Object mData;

    EmittedEvent(String name, Object data) {
      mName = name;
      mData = data;
    }

    public String getName() {
      return mName;
    }

    public Object getData() {
      return mData;
    }

    @Override
    public String toString() {
      return mName + " " + mData;
    }
  }

  /** The state of one React instance; a ThemedReactContext shares its application context's. */
  private static final class Instance {
    final Set<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArraySet<>();
    final Set<ActivityEventListener> activityEventListeners = new CopyOnWriteArraySet<>();
    final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    final List<EmittedEvent> emittedEvents = new ArrayList<>();
    /**
     * React Native's ReactContext keeps only a weak reference to the activity. This one holds it
     * strongly, so the activity stays reachable until onHostDestroy or another activity replaces
     * it.
     */
    volatile Activity currentActivity;
    volatile boolean resumed;
  }

  private final Instance mInstance;
  private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
      this::emitDeviceEvent;

  public ReactContext(Context base) {
    super(base);
    mInstance = new Instance();
  }

  /** A context over another base (a ThemedReactContext) sharing the instance of sharedWith. */
  protected ReactContext(Context base, ReactContext sharedWith) {
    super(base);
    mInstance = sharedWith.mInstance;
  }

  public Activity getCurrentActivity() {
    return mInstance.currentActivity;
  }

  /** Set by ReactActivityDelegate when its activity is created, and on resume. */
  public void setCurrentActivity(Activity activity) {
    mInstance.currentActivity = activity;
  }

  // Lifecycle and activity events

  /** A listener added while the host is resumed gets onHostResume at once. */
  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mInstance.lifecycleEventListeners.add(listener);
    if (mInstance.resumed) {
      runOnUiQueueThread(listener::onHostResume);
    }
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    mInstance.lifecycleEventListeners.remove(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mInstance.activityEventListeners.add(listener);
  }

  public void onHostResume(Activity activity) {
    mInstance.currentActivity = activity;
    mInstance.resumed = true;
    for (LifecycleEventListener listener : mInstance.lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    mInstance.resumed = false;
    for (LifecycleEventListener listener : mInstance.lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    mInstance.resumed = false;
    for (LifecycleEventListener listener : mInstance.lifecycleEventListeners) {
      listener.onHostDestroy();
    }
    mInstance.currentActivity = null;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : mInstance.activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Activity activity, Intent intent) {
    mInstance.currentActivity = activity;
    for (ActivityEventListener listener : mInstance.activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }

  /** Runs the runnable now when on the UI thread, else posts it there. */
  public void runOnUiQueueThread(Runnable runnable) {
    if (UiThreadUtil.isOnUiThread()) {
      runnable.run();
    } else {
      UiThreadUtil.runOnUiThread(runnable);
    }
  }

  // Native modules

  /** Adds a module under its getName(); ReactHost does this while it builds the instance. */
  public void registerNativeModule(NativeModule module) {
    // React Native's ReactContext has no registerNativeModule; here the context itself owns the
    // module table that ReactHost fills.
    synchronized (mInstance.nativeModules) {
      if (mInstance.nativeModules.containsKey(module.getName())) {
        throw new IllegalStateException("Two native modules are named " + module.getName());
      }
      mInstance.nativeModules.put(module.getName(), module);
    }
  }

  /** The modules in the order they were registered. */
  public List<NativeModule> getNativeModules() {
    synchronized (mInstance.nativeModules) {
      return new ArrayList<>(mInstance.nativeModules.values());
    }
  }

  public NativeModule getNativeModule(String moduleName) {
    synchronized (mInstance.nativeModules) {
      return mInstance.nativeModules.get(moduleName);
    }
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : getNativeModules()) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  // The JavaScript side

  /** Only RCTDeviceEventEmitter is served. */
  public <T> T getJSModule(Class<T> jsInterface) {
    if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      return jsInterface.cast(mDeviceEventEmitter);
    }
    throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
  }

  /** Records an event as reached by JavaScript, and prints it; refuses what JS cannot receive. */
  public void emitDeviceEvent(String eventName, Object data) {
    Arguments.typeOf(data);
    synchronized (mInstance.emittedEvents) {
      mInstance.emittedEvents.add(new EmittedEvent(eventName, data));
      mInstance.emittedEvents.notifyAll();
    }
    System.out.println("[ReactNative] JS event " + eventName + " " + data);
  }

  /** The events emitted so far, oldest first. */
  public List<EmittedEvent> getEmittedEvents() {
    synchronized (mInstance.emittedEvents) {
      return new ArrayList<>(mInstance.emittedEvents);
    }
  }

  /** The first recorded event with this name, waiting up to the timeout for one; else null. */
  public EmittedEvent awaitEmittedEvent(String eventName, long timeoutMillis)
      throws InterruptedException {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    synchronized (mInstance.emittedEvents) {
      while (true) {
        for (EmittedEvent event : mInstance.emittedEvents) {
          if (event.getName().equals(eventName)) {
            return event;
          }
        }
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          return null;
        }
        mInstance.emittedEvents.wait(left);
      }
    }
  }

  /**
   * Calls the @ReactMethod methodName of the module named moduleName with arguments as JavaScript
   * gives them (see JavaMethodWrapper), on the calling thread, and returns what it returns (the
   * result of a synchronous method, else null). Exceptions thrown by the method pass through.
   */
  public Object callJs(String moduleName, String methodName, Object... args) {
    // React Native's ReactContext has no callJs, callJsWithPromise or awaitEmittedEvent. These
    // stand in for calls that would come from JavaScript.
    NativeModule module = getNativeModule(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module named " + moduleName);
    }
    return JavaMethodWrapper.invoke(module, methodName, args);
  }

  /** callJs with a new PromiseImpl as the last argument; returns the promise. */
  public PromiseImpl callJsWithPromise(String moduleName, String methodName, Object... args) {
    PromiseImpl promise = new PromiseImpl();
    Object[] withPromise = Arrays.copyOf(args, args.length + 1);
    withPromise[args.length] = promise;
    callJs(moduleName, methodName, withPromise);
    return promise;
  }
}
