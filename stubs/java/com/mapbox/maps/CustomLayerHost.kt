// Stand-in for the Mapbox Maps SDK's CustomLayerHost: what a custom style layer draws with. The
// renderer (MapboxMap.triggerRepaint here) initializes it once, then calls prerender and render on
// each frame; deinitialize when its layer leaves the style.
package com.mapbox.maps

interface CustomLayerHost {
    fun initialize()

    fun prerender(parameters: CustomLayerRenderParameters): CustomLayerRenderConfiguration =
        CustomLayerRenderConfiguration()

    fun render(parameters: CustomLayerRenderParameters)

    fun contextLost()

    fun deinitialize()
}
