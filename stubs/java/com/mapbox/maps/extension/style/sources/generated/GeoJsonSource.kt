// Stand-in for the Mapbox Maps SDK's GeoJsonSource: a style source, by id, whose GeoJSON data can be
// set and read.
package com.mapbox.maps.extension.style.sources.generated

class GeoJsonSource(val sourceId: String) {
    var data: String? = null
        private set

    fun data(value: String): GeoJsonSource = apply { data = value }
}
