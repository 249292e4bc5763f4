/*
 * Turns a React Native Dynamic into a zoom-dependent value of Int or Float. Null input gives null,
 * a non-map gives a Constant, and a map with a boolean "linear" flag plus "zooms" and "values"
 * arrays gives an OrcaZoomDependent built from paired stops. evaluate then looks up the stops
 * around a zoom level and returns the stop value, a clamped end value or an interpolated one. The
 * reified helpers dispatch on Int or Float and throw for any other type.
 */
package com.zalmedex.custommaplayers

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType
import com.zalmedex.map_particles.Constant
import com.zalmedex.map_particles.ZoomDependent
import kotlin.math.pow
import kotlin.math.roundToInt

inline fun <reified T: Any> dynamicToPrimitive(dyn: Dynamic): T {
  return when(T::class) {
    Int::class -> {
      dyn.asInt()
    }
    Float::class -> {
      dyn.asDouble().toFloat()
    }
    else -> {
      throw IllegalStateException("Unsupported type: ${T::class}")
    }
  } as T
}

inline fun <reified T: Any> fromArray(array: ReadableArray, index: Int): T {
  return when(T::class) {
    Int::class -> {
      array.getInt(index)
    }
    Float::class -> {
      array.getDouble(index).toFloat()
    }
    else -> {
      throw IllegalStateException("Unsupported type: ${T::class}")
    }
  } as T
}

fun lerpFloat(v0: Float, v1: Float, t: Float): Float {
  return v0 + t * (v1 - v0)
}

// Int values are treated as ARGB colors and interpolated per channel.
inline fun <reified T: Any> lerp(v0: T, v1: T, t: Float): T {
  return when (T::class) {
    Int::class -> {
      val r0 = ((v0 as Int shr 16) and 0xFF).toFloat()
      val g0 = ((v0 as Int shr 8) and 0xFF).toFloat()
      val b0 = (v0 as Int and 0xFF).toFloat()
      val a0 = ((v0 as Int shr 24) and 0xFF).toFloat()

      val r1 = ((v1 as Int shr 16) and 0xFF).toFloat()
      val g1 = ((v1 as Int shr 8) and 0xFF).toFloat()
      val b1 = (v1 as Int and 0xFF).toFloat()
      val a1 = ((v1 as Int shr 24) and 0xFF).toFloat()

      val r = lerpFloat(r0, r1, t).roundToInt().coerceIn(0, 255)
      val g = lerpFloat(g0, g1, t).roundToInt().coerceIn(0, 255)
      val b = lerpFloat(b0, b1, t).roundToInt().coerceIn(0, 255)
      val a = lerpFloat(a0, a1, t).roundToInt().coerceIn(0, 255)
      (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    Float::class -> {
      lerpFloat(v0 as Float, v1 as Float, t)
    }
    else -> {
      throw IllegalStateException("Unsupported type: ${T::class}")
    }
  } as T
}
/**
 * Picks the concrete buffer class from the reified type; the cast is unchecked.
 */
inline fun <reified T: Any> bufferOf(size: Int): Buffer<T> {
  return when(T::class) {
    Int::class -> {
      IntBuffer(size)
    }
    Float::class -> {
      FloatBuffer(size)
    }
    else -> {
      throw IllegalStateException("Unsupported type: ${T::class}")
      }
  } as Buffer<T>
}

/**
 * The lerp parameter lets the class interpolate T without needing a reified type.
 */
class OrcaZoomDependent<T>(private val linear: Boolean,
 private val zooms: FloatArray,
 private val values: Buffer<T>,
  lerp: (v0: T, v1: T, t: Float) -> T) : ZoomDependent<T> {

  companion object {

    const val ZOOMS_KEY = "zooms"
    const val VALUES_KEY = "values"
    const val LINEAR_KEY = "linear"
    inline fun <reified T: Any> fromDynamic(dyn: Dynamic): ZoomDependent<T>? {
      if(dyn.isNull){
        return null
      }

      if(dyn.type != ReadableType.Map) {
        val value: T = dynamicToPrimitive<T>(dyn)
        return Constant(value)
      }

      // A map whose asMap returns null is rejected rather than treated as a constant.
      val map = dyn.asMap() ?: return null

      if(!map.hasKey(LINEAR_KEY) ||
        map.getType(LINEAR_KEY) != ReadableType.Boolean ||
        !map.hasKey(ZOOMS_KEY) ||
        map.getType(ZOOMS_KEY) != ReadableType.Array ||
        !map.hasKey(VALUES_KEY) ||
        map.getType(VALUES_KEY) != ReadableType.Array){
        return null
      }

      val linear = map.getBoolean(LINEAR_KEY)
      val zoomsArray = map.getArray(ZOOMS_KEY)
      val valuesArray = map.getArray(VALUES_KEY)

      if(zoomsArray == null || valuesArray == null){
        return null
      }

      // Only pairs present in both arrays are kept, so any extra entries in the longer array are
      // dropped.
      val size = kotlin.math.min(zoomsArray.size(), valuesArray.size())
      if(size == 0){
        // An empty stop list is rejected here because the init block requires at least one stop.
        return null
      }

      val zooms = FloatArray(size)
      val values = bufferOf<T>(size)

      for(i in 0..<size){
        zooms[i] = zoomsArray.getDouble(i).toFloat()
        values[i] = fromArray(valuesArray, i)
      }

      // Wraps the reified top-level lerp, resolved here while T is still known, so evaluate can
      // call it later.
      return OrcaZoomDependent(linear, zooms,values) { v0: T, v1: T, t: Float ->
        lerp(v0, v1, t)
      }
    }
  }

  private val lerp = lerp

  init {
    require(zooms.isNotEmpty())
    require(zooms.size == values.size)
  }

  override fun evaluate(zoomLevel: Float): T {
    // binarySearch requires zooms sorted ascending; a miss returns -(insertion point)-1.
    var index = zooms.binarySearch(zoomLevel)
    if(index >= 0){
      return values[index]
    }

    // Example: zooms [0,10] at zoom 5 returns -2, giving index 1, so stops 0 and 1 bracket the
    // level.
    index = -(index + 1)

    if(index == 0){
      return values[0]
    }

    // Zoom levels past the last stop clamp to the last value.
    if(index >= values.size){
      return values[values.size - 1]
    }

    val i0 = index - 1
    val i1 = index

    var z0 = zooms[i0]
    var z1 = zooms[i1]
    var z = zoomLevel

    // Non-linear stops are interpolated in exponential (2^zoom) space.
    if(!linear){
      z0 = 2.0.pow(z0.toDouble()).toFloat()
      z1 = 2.0.pow(z1.toDouble()).toFloat()
      z = 2.0.pow(zoomLevel.toDouble()).toFloat()
    }

    val v0 = values[i0]
    val v1 = values[i1]

    // t always falls strictly between 0 and 1 here, because exact matches and out-of-range levels
    // returned earlier.
    val t = (z - z0) / (z1 - z0)

    return lerp(v0, v1, t)
  }

}
