/*
 * Converts between React Native bridge values and OkHttp types, so binary payloads cross the
 * bridge as arrays of numbers: outgoing request data becomes a byte body through rnArrayToBytes,
 * and response bytes come back as ints from 0 to 255. Header conversion works both ways,
 * flattening OkHttp headers into a bridge map and turning a bridge map into OkHttp headers.
 */
package io.jalrilin.react.network;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReactNativeTypesUtil {

    public static WritableArray appendBytesToRnArray(WritableArray rnArray, final byte[] bytes) {
        for (final byte next : bytes) {
            // Masking undoes Java's signed bytes, so byte -1 is pushed as 255 rather than -1, and
            // JavaScript sees only values from 0 to 255.
            rnArray.pushInt(next & 0xFF);
        }
        return rnArray;
    }

    /**
     * Starts from a fresh bridge array, so the result holds exactly the given bytes in order.
     */
    public static WritableArray bytesToRnArray(final byte[] bytes) {
        return appendBytesToRnArray(Arguments.createArray(), bytes);
    }

    public static RequestBody createBody(final String method, final ReadableArray data, final String mediaType) {
        // A null data array yields no body, whatever the method.
        if (data == null) return null;
        // only methods that carry a body
        switch (method) {
            case "PATH":
            case "PATCH":
            case "PUT":
            case "POST": {
                // The body holds the bytes from rnArrayToBytes, labelled with the parsed media
                // type string.
                return RequestBody.create(MediaType.parse(mediaType), rnArrayToBytes(data));
            }
            default: {
                return null;
            }
        }
    }

    public static ReadableMap headersToMap(final Headers headers) {
        final HashMap<String, Object> map = new HashMap<>();
        for (final String key: headers.names()) {
            // Headers.get returns the last value for a name, so a header repeated in the response
            // keeps only its final value.
            map.put(key, headers.get(key));
        }
        return Arguments.makeNativeMap(map);
    }

    public static Headers mapToHeaders(final ReadableMap headers) {
        final HashMap<String, String> map = new HashMap<>();
        final Iterator<Map.Entry<String, Object>> entries = headers.getEntryIterator();
        while (entries.hasNext()) {
            final Map.Entry<String, Object> entry = entries.next();
            // Non-string values are stringified, so a boolean true is sent as the header value
            // "true".
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Headers.of(map);
    }

    /**
     * React arrays only hold numbers, read here as int.
     * Each value is masked to its low byte.
     */
    public static byte[] rnArrayToBytes(final ReadableArray rnArray) {
        final byte[] bytes = new byte[rnArray.size()];
        for (int index = 0; index < rnArray.size(); index++) {
            final int value = rnArray.getInt(index);
            // Only the low eight bits survive, so 256 becomes 0 and 255 becomes byte -1.
            bytes[index] = (byte) (value & 0xFF);
        }
        return bytes;
    }
}
