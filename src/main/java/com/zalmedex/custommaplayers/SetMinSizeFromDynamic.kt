/*
 * Blends two minSize stop values at fraction t. toZoomDependent stores this object as the
 * interpolator for the minSize prop's zoom stops.
 */
package com.zalmedex.custommaplayers

import kotlin.math.roundToInt
import kotlin.reflect.KClass

object SetMinSizeFromDynamic : (Any?, Any?, Float) -> Any? {

    override fun invoke(start: Any?, end: Any?, t: Float): Any? {
        // Float::class makes the when take the Float branch. A null or non-Float stop fails the
        // cast with ClassCastException before lerpFloat is reached.
        val valueType: KClass<*> = Float::class
        return when(valueType) {
            Float::class -> {
                start as Float
                end as Float
                lerpFloat(start, end, t)
            }

            Int::class -> {
                start as Int
                end as Int
                // Colors are interpolated channel by channel
                val a0 = (start shr 24) and 0xFF
                val r0 = (start shr 16) and 0xFF
                val g0 = (start shr 8) and 0xFF
                val b0 = start and 0xFF

                val a1 = (end shr 24) and 0xFF
                val r1 = (end shr 16) and 0xFF
                val g1 = (end shr 8) and 0xFF
                val b1 = end and 0xFF

                // Each blended channel is rounded to the nearest integer and clamped to 0..255, so
                // the packed result keeps the four channels apart.
                val a = lerpFloat(a0.toFloat(), a1.toFloat(), t).roundToInt().coerceIn(0, 255)
                val r = lerpFloat(r0.toFloat(), r1.toFloat(), t).roundToInt().coerceIn(0, 255)
                val g = lerpFloat(g0.toFloat(), g1.toFloat(), t).roundToInt().coerceIn(0, 255)
                val b = lerpFloat(b0.toFloat(), b1.toFloat(), t).roundToInt().coerceIn(0, 255)

                (a shl 24) or (r shl 16) or (g shl 8) or b
            }

            else -> {
                error("Unsupported type: ${Float::class}")
            }
        }
    }
}
