/*
 * Converts a radar spoke document held in a ByteBuffer into a GeoJSON string through a native
 * library. The document is copied into one direct buffer shared by all instances, which grows when
 * too small. The buffer is then handed to native code with its length, position, heading and
 * compression flag. Thresholds and interpolation are set natively beforehand and carry over
 * between calls.
 */
package com.jalrilin.slate

import android.util.Log
import java.nio.ByteBuffer

private const val INITIAL_DIRECT_BYTE_BUFFER_SIZE: Int = 1024 * 1024

class RadarProcessor(val useDirectBuffer: Boolean = true, val compressed: Boolean = false) {

  fun processSpokesFromByteBuffer(
      byteBuffer: ByteBuffer,
      longitude: Double,
      latitude: Double,
      heading: Double = 0.0,
  ): String {
    // Only the direct-buffer path exists, so a processor built with useDirectBuffer false fails on
    // every call.
    if (!this.useDirectBuffer) {
      throw Exception("Processing spoke from ByteBuffer with useDirectBuffer disabled is not supported!")
    }
    return geojsonFromPolarDocumentBytes(
        byteBuffer, byteBuffer.capacity(), longitude, latitude, heading)
  }

  @Synchronized
  private fun <T> geojsonFromPolarDocumentBytes(
      spokeDocument: T,
      spokeDocumentSize: Int,
      longitude: Double,
      latitude: Double,
      heading: Double,
  ): String {
    resetDirectBuffer(spokeDocument, spokeDocumentSize)
    return geojsonFromPolarDocumentBuffer(
        msgDirectByteBuffer, spokeDocumentSize, longitude, latitude, heading, compressed)
  }
  // reset direct buffer with msg content
  private fun <T> resetDirectBuffer(spokeDocument: T, spokeDocumentSize: Int) {
    // The buffer grows to exactly the size needed and never shrinks. A 2 MiB document replaces the
    // 1 MiB start buffer, and a later 500 KiB document reuses the 2 MiB buffer after clear resets
    // its position and limit.
    if (msgDirectByteBuffer.capacity() < spokeDocumentSize) {
      output("resizing msgByteBuffer to $spokeDocumentSize")
      msgDirectByteBuffer = ByteBuffer.allocateDirect(spokeDocumentSize)
    } else {
      msgDirectByteBuffer.clear()
    }
    // Any type other than ByteBuffer or ByteArray copies nothing.
    when (spokeDocument) {
      is ByteBuffer -> msgDirectByteBuffer.put(spokeDocument)
      is ByteArray ->
          msgDirectByteBuffer.put(spokeDocument)
    }
  }

  private fun output(text: String) {
    Log.d("RadarProcessor", text)
  }

  external fun geojsonFromPolarDocumentBuffer(
      polarDocumentJson: ByteBuffer,
      polarDocumentJsonLength: Int,
      longitude: Double,
      latitude: Double,
      heading: Double,
      compressed: Boolean,
  ): String

  external fun withThresholds(thresholds: LongArray)
  // selects the interpolation mode
  external fun withInterpolation(interpolation: Int)

  companion object {
    // Loads the native library when the class is first initialized, before any external function
    // can run.
    init {
      System.loadLibrary("RadarProcessor")
    }

    private var msgDirectByteBuffer: ByteBuffer =
        ByteBuffer.allocateDirect(INITIAL_DIRECT_BYTE_BUFFER_SIZE)
  }
}
