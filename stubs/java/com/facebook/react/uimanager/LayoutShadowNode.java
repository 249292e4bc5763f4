// Stand-in for React Native's com.facebook.react.uimanager.LayoutShadowNode, for running on a JVM
// under Robolectric. Nothing is laid out here; the type only fills ViewManager's second parameter.
package com.facebook.react.uimanager;

public class LayoutShadowNode {}
