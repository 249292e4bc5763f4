// Stand-in for the Mapbox Maps SDK's CameraOptions: the camera's centre (longitude, latitude in
// degrees) and zoom.
package com.mapbox.maps

/**
 * The SDK's CameraOptions has a nullable Point centre and a nullable zoom; here they are plain
 * doubles that default to 0.
 */
data class CameraOptions(val longitude: Double = 0.0, val latitude: Double = 0.0, val zoom: Double = 0.0)
