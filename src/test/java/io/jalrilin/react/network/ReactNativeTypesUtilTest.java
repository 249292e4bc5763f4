/*
 * Checks header conversion between React Native maps and OkHttp Headers. A number from JS becomes
 * text in its double form (2 gives "2.0") and a boolean becomes "true". A header that is repeated
 * in a reply keeps only its last value.
 */
package io.jalrilin.react.network;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Arguments;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

import org.junit.Test;

/** Header conversions between JavaScript maps and OkHttp. */
public class ReactNativeTypesUtilTest {
    @Test
    public void headersTurnValuesToTextAndKeepTheLastOfARepeatedName() {
        Map<String, Object> js = new LinkedHashMap<>();
        js.put("X-Count", 2);
        js.put("X-On", true);
        Headers sent = ReactNativeTypesUtil.mapToHeaders(Arguments.makeNativeMap(js));
        assertEquals("2.0 true", sent.get("X-Count") + " " + sent.get("X-On"));

        Headers reply = Headers.of("Set-Cookie", "a=1", "Set-Cookie", "b=2");
        assertEquals("{Set-Cookie=b=2}", ReactNativeTypesUtil.headersToMap(reply).toHashMap().toString());
    }
}
