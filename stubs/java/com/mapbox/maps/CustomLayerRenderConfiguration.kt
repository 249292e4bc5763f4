// Stand-in for the Mapbox Maps SDK's CustomLayerRenderConfiguration: what prerender returns; the
// stand-in renderer reads nothing from it.
package com.mapbox.maps

class CustomLayerRenderConfiguration
