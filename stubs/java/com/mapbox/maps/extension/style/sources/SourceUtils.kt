// Stand-in for the Mapbox Maps SDK's style-source helpers: add a GeoJsonSource to the map's style,
// and find one by id.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

fun MapboxMap.addSource(source: GeoJsonSource) = addStyleSource(source)

inline fun <reified T> MapboxMap.getSourceAs(sourceId: String): T? = getStyleSource(sourceId) as? T
