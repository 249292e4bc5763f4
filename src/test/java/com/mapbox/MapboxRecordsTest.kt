/*
 * Checks two generated Mapbox record types for field equality, hashing and printing, and checks
 * SignalPublisher's bridge from a callback registration to a Flow. In the flow test the
 * registration block hands out a callback and returns a Cancelable, which the test counts to show
 * that ending collection cancels it once.
 */
package com.mapbox

import com.mapbox.bindgen.SignalPublisher
import com.mapbox.common.Cancelable
import com.mapbox.maps.RenderedRasterQueryOptions
import com.mapbox.maps.StyleAttributionsChanged
import java.util.Date
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The Mapbox records and SignalPublisher. */
class MapboxRecordsTest {
    @Test
    fun recordsCompareAndPrintTheirFields() {
        val layers = mutableListOf("radar", "field")
        val options = RenderedRasterQueryOptions.Builder().layers(layers).build()
        // toBuilder carries every field over, so a rebuilt record equals the original.
        assertEquals(options, options.toBuilder().build())
        assertEquals(options.hashCode(), RenderedRasterQueryOptions.Builder().layers(listOf("radar", "field")).build().hashCode())
        // The order of the layers is part of equality.
        assertNotEquals(options, RenderedRasterQueryOptions.Builder().layers(listOf("field", "radar")).build())
        assertEquals("[layers: [radar, field]]", options.toString())
        layers.add("heat")
        // The record keeps the list it was built with, so later changes to that list show through
        // options.layers.
        assertEquals(listOf("radar", "field", "heat"), options.layers)

        val at = Date(1_000)
        val changed = StyleAttributionsChanged(listOf("© Orca"), at)
        assertEquals(changed, StyleAttributionsChanged(listOf("© Orca"), Date(1_000)))
        // Timestamps one millisecond apart make the records unequal.
        assertNotEquals(changed, StyleAttributionsChanged(listOf("© Orca"), Date(1_001)))
        assertEquals("[attributions: [© Orca], timestamp: $at]", changed.toString())
    }

    @Test
    fun signalPublisherEmitsCancelsOnCloseAndFailsWithItsRegistration() = runBlocking {
        var listener: ((Int) -> Unit)? = null
        var cancels = 0
        val flow = SignalPublisher.create<Int> { callback ->
            listener = callback
            Cancelable { cancels++ }
        }
        // UNDISPATCHED runs the collector at once up to its first suspension, so registration
        // starts before the loop below; take(2) ends collection after two values.
        val values = async(start = CoroutineStart.UNDISPATCHED) { flow.take(2).toList() }
        // Yields until the registration block has run and stored the callback.
        while (listener == null) yield()
        listener!!(1)
        listener!!(2)
        assertEquals(listOf(1, 2), values.await())
        // Stopping after two values cancels the registration exactly once.
        assertEquals(1, cancels)

        val failing = SignalPublisher.create<Int> { throw IllegalStateException("no signal") }
        // An exception thrown by the registration block reaches the collector with its message
        // intact.
        assertEquals("no signal", runCatching { failing.toList() }.exceptionOrNull()?.message)
    }
}
