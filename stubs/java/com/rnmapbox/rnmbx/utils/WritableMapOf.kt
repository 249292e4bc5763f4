// Stand-in for the React Native map library's writableMapOf: a WritableMap of the given pairs.
package com.rnmapbox.rnmbx.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

fun writableMapOf(vararg values: Pair<String, String?>): WritableMap {
    val map = Arguments.createMap()
    values.forEach { (key, value) -> map.putString(key, value) }
    return map
}
