// Stand-in for the Mapbox SDK's com.mapbox.common.Cancelable: what a subscription returns; cancel ends it.
package com.mapbox.common

fun interface Cancelable {
    fun cancel()
}
