// Stand-in for React Native's com.facebook.react.uimanager.UIManagerModule, for running on a JVM
// under Robolectric. It does JavaScript's part for views: keeps the views made by their managers
// by tag, sets their props through each manager's delegate, puts them into parents, and runs
// UIBlocks on the UI thread. Root tags are 1, 11, 21...; give other views other tags (React
// Native's JavaScript uses even ones: 2, 4, ...). Call it on the UI thread (the test thread).
package com.facebook.react.uimanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.util.ReactFindViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UIManagerModule extends ReactContextBaseJavaModule {
  public static final String NAME = "UIManager";

  private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
  private final Map<Integer, View> mViews = new ConcurrentHashMap<>();
  private final Map<Integer, ViewManager> mManagersByTag = new ConcurrentHashMap<>();
  private final EventDispatcher mEventDispatcher = new EventDispatcher();
  private int mNextRootTag = 1;
  private ThemedReactContext mThemedContext;

  public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
    super(reactContext);
    for (ViewManager manager : viewManagers) {
      mViewManagers.put(manager.getName(), manager);
    }
  }

  @Override
  public String getName() {
    return NAME;
  }

  public List<ViewManager> getViewManagers() {
    return new ArrayList<>(mViewManagers.values());
  }

  public ViewManager getViewManager(String name) {
    return mViewManagers.get(name);
  }

  public EventDispatcher getEventDispatcher() {
    return mEventDispatcher;
  }

  /** Keeps a root view under the next root tag and returns the tag. */
  public synchronized int addRootView(View rootView) {
    int tag = mNextRootTag;
    mNextRootTag += 10;
    rootView.setId(tag);
    mViews.put(tag, rootView);
    // Only the newest root's context is kept, so every view made afterwards gets it; React Native
    // makes each view with the context of its own root.
    mThemedContext = new ThemedReactContext(getReactApplicationContext(), rootView.getContext(), tag);
    return tag;
  }

  /** Makes a view through the manager named className and keeps it under the tag. */
  public View createView(String className, int tag) {
    ViewManager manager = mViewManagers.get(className);
    if (manager == null) {
      throw new IllegalArgumentException("No view manager named " + className);
    }
    if (mViews.containsKey(tag)) {
      throw new IllegalArgumentException("A view already has tag " + tag);
    }
    // The view is made at once on the calling thread; React Native queues its creation for the UI
    // thread, with a root tag and first props.
    View view = manager.createView(tag, themedContext());
    mViews.put(tag, view);
    mManagersByTag.put(tag, manager);
    return view;
  }

  /** Keeps a view made elsewhere (not by a manager here) under the tag. */
  public void registerView(int tag, View view) {
    if (mViews.containsKey(tag)) {
      throw new IllegalArgumentException("A view already has tag " + tag);
    }
    view.setId(tag);
    mViews.put(tag, view);
  }

  /**
   * Sets a prop as JavaScript gives it (numbers become Double, Map a ReadableMap, List a
   * ReadableArray) through the view's manager's delegate; null clears it. A view without a
   * manager takes only nativeID.
   */
  public void setProp(int tag, String name, Object value) {
    View view = resolveView(tag);
    Object jsValue = Arguments.makeNativeObject(value);
    ViewManager manager = mManagersByTag.get(tag);
    if (manager == null) {
      if (!"nativeID".equals(name)) {
        throw new IllegalArgumentException("View " + tag + " has no manager to set " + name);
      }
      view.setTag(ReactFindViewUtil.NATIVE_ID_TAG_KEY, jsValue);
      return;
    }
    ViewManagerDelegate delegate = manager.getDelegate();
    if (delegate == null) {
      // React Native falls back to the manager's ReactProp setters when it has no delegate; this
      // throws instead.
      throw new IllegalStateException(manager.getName() + " has no delegate");
    }
    delegate.setProperty(view, name, jsValue);
  }

  public void setProps(int tag, Map<String, Object> props) {
    for (Map.Entry<String, Object> prop : props.entrySet()) {
      setProp(tag, prop.getKey(), prop.getValue());
    }
  }

  /** Puts a child into a parent at index (-1: last), through the parent's manager if it has one. */
  public void addChild(int parentTag, int childTag, int index) {
    View parent = resolveView(parentTag);
    View child = resolveView(childTag);
    ViewManager manager = mManagersByTag.get(parentTag);
    if (manager instanceof ViewGroupManager) {
      ((ViewGroupManager) manager).addView((ViewGroup) parent, child, index);
    } else {
      ((ViewGroup) parent).addView(child, index);
    }
  }

  /** Throws IllegalArgumentException when no view has the tag. */
  public View resolveView(int tag) {
    View view = mViews.get(tag);
    if (view == null) {
      throw new IllegalArgumentException(
          "Trying to resolve view with tag " + tag + " which doesn't exist");
    }
    return view;
  }

  /** Runs the block on the UI thread (posted there), with the host's views. */
  public void addUIBlock(UIBlock block) {
    // It runs when the main looper drains; React Native runs it with the next batch of UI
    // operations.
    UiThreadUtil.runOnUiThread(() -> block.execute(new NativeViewHierarchyManager(this)));
  }

  private synchronized ThemedReactContext themedContext() {
    if (mThemedContext == null) {
      ReactApplicationContext context = getReactApplicationContext();
      Context base =
          context.getCurrentActivity() != null ? context.getCurrentActivity() : context;
      return new ThemedReactContext(context, base, -1);
    }
    return mThemedContext;
  }
}
