// Stand-in for the Mapbox Maps SDK's com.mapbox.maps.loader.MapboxMapsInitializerImpl: the initializer
// class that the records hand to BaseMapboxInitializer.init.
package com.mapbox.maps.loader;

public final class MapboxMapsInitializerImpl {
}
