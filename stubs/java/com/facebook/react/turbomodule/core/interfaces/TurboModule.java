// Stand-in for React Native's com.facebook.react.turbomodule.core.interfaces.TurboModule, for
// running on a JVM under Robolectric: a marker; the host calls turbo modules like any other.
package com.facebook.react.turbomodule.core.interfaces;

public interface TurboModule {}
