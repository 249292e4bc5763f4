// Stand-in for React Native's com.facebook.react.modules.network.OkHttpClientProvider, for running
// on a JVM under Robolectric: one plain OkHttpClient shared by its callers.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
  private static OkHttpClient sClient;

  private OkHttpClientProvider() {}

  public static synchronized OkHttpClient getOkHttpClient() {
    if (sClient == null) {
      // React Native's adds a cookie jar, zero timeouts.
      sClient = new OkHttpClient();
    }
    return sClient;
  }
}
