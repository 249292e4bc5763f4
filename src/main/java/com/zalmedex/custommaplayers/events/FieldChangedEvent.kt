/*
 * Wraps optional field-change data as a React Native UI event. The data is serialized to a JSON
 * string once, at construction. The event is sent under the name fieldChanged, with a fixed type
 * tag beside the payload.
 */
package com.zalmedex.custommaplayers.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.zalmedex.map_particles.FieldChangedEventData
import com.rnmapbox.rnmbx.utils.writableMapOf
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FieldChangedEvent(
    surfaceId: Int,
    viewId: Int,
    eventData: FieldChangedEventData?
) : Event<FieldChangedEvent>(surfaceId, viewId) {
    private val payload: String = when(eventData) {
        // Null data becomes an empty payload string, not the JSON literal null.
        null -> ""
        else -> Json.encodeToString(eventData)
    }

    override fun getEventData(): WritableMap? {
        return writableMapOf("type" to "fieldchanged", "payload" to payload)
    }

    companion object {
        const val EVENT_NAME = "fieldChanged"
    }

    override fun getEventName(): String = EVENT_NAME
}
