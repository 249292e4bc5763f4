// Stand-in for the React Native map library's RemovalReason: why a feature leaves its map.
package com.rnmapbox.rnmbx.components

enum class RemovalReason {
    VIEW_REMOVAL,
}
