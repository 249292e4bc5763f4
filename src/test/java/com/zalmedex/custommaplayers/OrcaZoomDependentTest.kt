/*
 * Evaluates OrcaZoomDependent stops directly, using lerpFloat for numbers and a per-channel lerp
 * for packed colours.
 */
package com.zalmedex.custommaplayers

import org.junit.Assert.assertEquals
import org.junit.Test

/** OrcaZoomDependent's stops: exact, interpolated, clamped, exponential and per colour channel. */
class OrcaZoomDependentTest {
    /**
     * Copies the values into a FloatBuffer in order, one per zoom.
     */
    private fun stops(linear: Boolean, zooms: FloatArray, vararg values: Float) =
        OrcaZoomDependent(linear, zooms, FloatBuffer(values.size).apply { values.forEachIndexed { i, v -> set(i, v) } }, ::lerpFloat)

    @Test
    fun linearStopsInterpolateBetweenAndClampOutside() {
        val width = stops(true, floatArrayOf(2f, 4f, 8f), 10f, 20f, 0f)
        // Zoom 3 lies halfway from 10 to 20, giving 15, and zoom 6 lies halfway from 20 to 0,
        // giving 10; zooms below 2 and above 8 clamp to the end values.
        assertEquals(listOf(10f, 10f, 15f, 20f, 10f, 0f, 0f), listOf(0f, 2f, 3f, 4f, 6f, 8f, 12f).map { width.evaluate(it) })
    }

    @Test
    fun exponentialStopsAndColoursInterpolateInTheirOwnSpace() {
        // Between 2^2 and 2^4, zoom 3 (2^3) is a third of the way.
        assertEquals(4f, stops(false, floatArrayOf(2f, 4f), 0f, 12f).evaluate(3f), 1e-5f)
        val colours = IntBuffer(2).apply { set(0, 0x00ff0000); set(1, 0xff0000ff.toInt()) }
        val colour = OrcaZoomDependent(true, floatArrayOf(0f, 1f), colours) { a: Int, b: Int, t: Float -> lerp(a, b, t) }
        // Each channel moves halfway: alpha and blue go from 0 toward 0xff, red from 0xff toward
        // 0, all landing on 0x80, and green stays 0; SetParticleColorFromDynamic must give the
        // same result.
        assertEquals(0x80800080.toInt(), colour.evaluate(0.5f))
        assertEquals(0x80800080.toInt(), SetParticleColorFromDynamic(0x00ff0000, 0xff0000ff.toInt(), 0.5f))
    }
}
