// Stand-in for React Native's com.facebook.react.ReactHost, for running on a JVM under
// Robolectric. It does the host's part: start() builds one ReactApplicationContext from the
// packages (their native modules, the modules a BaseReactPackage names through its
// ReactModuleInfoProvider, their view managers under a UIManagerModule), calls each module's
// initialize() and tells the ReactInstanceEventListeners. It forwards the activity's lifecycle,
// results and intents to the context, and lets JavaScript's calls and events be made and read.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactHost {
  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
  private volatile ReactApplicationContext mReactContext;

  public ReactHost(Application application, List<ReactPackage> packages) {
    mApplication = application;
    mPackages = new ArrayList<>(packages);
  }

  /** Builds the context on the first call and returns it; later calls return the same one. */
  public synchronized ReactApplicationContext start() {
    // React Native's ReactHost.start() returns a task and brings the instance up asynchronously.
    // This one builds the whole context synchronously on the calling thread and returns it.
    if (mReactContext != null) {
      return mReactContext;
    }
    ReactApplicationContext context = new ReactApplicationContext(mApplication);
    List<NativeModule> modules = new ArrayList<>();
    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        if (module != null) {
          modules.add(module);
        }
      }
    }
    for (ReactPackage reactPackage : mPackages) {
      viewManagers.addAll(reactPackage.createViewManagers(context));
    }
    context.registerNativeModule(new UIManagerModule(context, viewManagers));
    for (NativeModule module : modules) {
      context.registerNativeModule(module);
    }
    for (NativeModule module : context.getNativeModules()) {
      module.initialize();
    }
    mReactContext = context;
    List<String> moduleNames = new ArrayList<>();
    for (NativeModule module : context.getNativeModules()) {
      moduleNames.add(module.getName());
    }
    List<String> managerNames = new ArrayList<>();
    for (ViewManager manager : viewManagers) {
      managerNames.add(manager.getName());
    }
    System.out.println("[ReactNative] host started: native modules " + moduleNames
        + ", view managers " + managerNames);
    for (ReactInstanceEventListener listener : mListeners) {
      listener.onReactContextInitialized(context);
    }
    return context;
  }

  /** The context once start() has built it, else null. */
  public ReactApplicationContext getCurrentReactContext() {
    return mReactContext;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.remove(listener);
  }

  public List<NativeModule> getNativeModules() {
    return requireContext().getNativeModules();
  }

  public UIManagerModule getUIManagerModule() {
    return requireContext().getNativeModule(UIManagerModule.class);
  }

  public List<ViewManager> getViewManagers() {
    return getUIManagerModule().getViewManagers();
  }

  // The activity's side

  public void onHostResume(Activity activity) {
    if (mReactContext != null) {
      mReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    if (mReactContext != null && mReactContext.getCurrentActivity() == activity) {
      mReactContext.onHostPause();
    }
  }

  public void onHostDestroy(Activity activity) {
    if (mReactContext != null && mReactContext.getCurrentActivity() == activity) {
      mReactContext.onHostDestroy();
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (mReactContext != null) {
      mReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    if (mReactContext != null) {
      mReactContext.onNewIntent(mReactContext.getCurrentActivity(), intent);
    }
  }

  // The JavaScript side (see ReactContext)

  public Object callJs(String moduleName, String methodName, Object... args) {
    // React Native's ReactHost has no callJs, callJsWithPromise or getEmittedEvents; here they
    // stand in for JavaScript reaching the modules.
    return requireContext().callJs(moduleName, methodName, args);
  }

  public PromiseImpl callJsWithPromise(String moduleName, String methodName, Object... args) {
    return requireContext().callJsWithPromise(moduleName, methodName, args);
  }

  public List<ReactContext.EmittedEvent> getEmittedEvents() {
    return requireContext().getEmittedEvents();
  }

  private ReactApplicationContext requireContext() {
    ReactApplicationContext context = mReactContext;
    if (context == null) {
      throw new IllegalStateException("ReactHost has not been started");
    }
    return context;
  }
}
