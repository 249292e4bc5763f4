/*
 * Converts between React Native bridge maps and OkHttp request pieces: it picks a request body by
 * HTTP method and turns headers into maps and maps into headers. The methods are static and share
 * no state, so they can be called in any order.
 */
package io.jalrilin.react.network;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OkHttpUtil {
  public static RequestBody createBody(String method, ReadableMap data) {
    if (data == null) return null;
    // Only PUT, PATCH and POST get a body, and only when data is non-null. The match is case
    // sensitive, so "post" falls through to null.
    if (method.equals("PUT") || method.equals("PATCH") || method.equals("POST")) {
      return RequestBody.create(MediaType.parse("application/json"), "{}");
    }
    return null;
  }

  public static ReadableMap headersToMap(Headers headers) {
    Map<String, Object> map = new HashMap<>();
    for (String h : headers.names()) {
      map.put(h, headers.get(h));
    }
    return Arguments.makeNativeMap(map);
  }

  public static Headers mapToHeaders(ReadableMap headers) {
    Map<String, String> map = new HashMap<>();
    Iterator<Map.Entry<String, Object>> entryIterator = headers.getEntryIterator();
    while (entryIterator.hasNext()) {
      Map.Entry<String, Object> entry = entryIterator.next();
      // String.valueOf turns a null header value into the text "null".
      map.put(entry.getKey(), String.valueOf(entry.getValue()));
    }
    return Headers.of(map);
  }
}
