// Stand-in for React Native's com.facebook.react.uimanager.util.ReactFindViewUtil, for running on
// a JVM under Robolectric: finds a view by the nativeID prop it was given.
package com.facebook.react.uimanager.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks React Native's view listeners and notifyViewRendered.
 */
public class ReactFindViewUtil {
  /** The view tag key holding a view's nativeID (React Native's R.id.view_tag_native_id). */
  public static final int NATIVE_ID_TAG_KEY = 0x7f7e0001;

  private ReactFindViewUtil() {}

  public static String getNativeId(View view) {
    Object nativeId = view.getTag(NATIVE_ID_TAG_KEY);
    return nativeId instanceof String ? (String) nativeId : null;
  }

  /** The view, root included, whose nativeID is nativeId, searching depth first; else null. */
  public static View findView(View root, String nativeId) {
    if (nativeId.equals(getNativeId(root))) {
      return root;
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findView(group.getChildAt(i), nativeId);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
