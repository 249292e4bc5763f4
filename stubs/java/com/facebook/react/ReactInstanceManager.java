// Stand-in for React Native's com.facebook.react.ReactInstanceManager, for running on a JVM under
// Robolectric. The code only names the type (ReactNativeFlipper); ReactHost does its work here.
package com.facebook.react;

public class ReactInstanceManager {}
