/*
 * Blends two ARGB color stops at fraction t for the particleColor prop. Its valueType is Int,
 * matching the IntBuffer that toZoomDependent builds for colors, so every channel is blended
 * separately.
 */
package com.zalmedex.custommaplayers

import kotlin.math.roundToInt
import kotlin.reflect.KClass

object SetParticleColorFromDynamic : (Any?, Any?, Float) -> Any? {

    override fun invoke(start: Any?, end: Any?, t: Float): Any? {
        // Int::class selects the channel-wise branch; start and end must be Ints, or the casts
        // throw ClassCastException.
        val valueType: KClass<*> = Int::class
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
                // Each channel is shifted down and masked to 8 bits, so 0x80FF0000 gives a0 = 0x80
                // and r0 = 0xFF. The mask also drops the sign bits that shr copies in when alpha
                // is 0x80 or higher.
                val r0 = (start shr 16) and 0xFF
                val g0 = (start shr 8) and 0xFF
                val b0 = start and 0xFF

                val a1 = (end shr 24) and 0xFF
                val r1 = (end shr 16) and 0xFF
                val g1 = (end shr 8) and 0xFF
                val b1 = end and 0xFF

                // Rounding and clamping to 0..255 keep every blended channel within 8 bits, so
                // shifting it back left cannot spill into the next channel.
                val a = lerpFloat(a0.toFloat(), a1.toFloat(), t).roundToInt().coerceIn(0, 255)
                val r = lerpFloat(r0.toFloat(), r1.toFloat(), t).roundToInt().coerceIn(0, 255)
                val g = lerpFloat(g0.toFloat(), g1.toFloat(), t).roundToInt().coerceIn(0, 255)
                val b = lerpFloat(b0.toFloat(), b1.toFloat(), t).roundToInt().coerceIn(0, 255)

                (a shl 24) or (r shl 16) or (g shl 8) or b
            }

            else -> {
                error("Unsupported type: ${Int::class}")
            }
        }
    }
}
