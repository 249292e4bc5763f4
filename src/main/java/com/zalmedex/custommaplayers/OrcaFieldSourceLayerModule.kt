/*
 * A React Native native module that lets JavaScript ask an OrcaFieldSourceLayer view for r, g, b
 * values at a list of [longitude, latitude] points. It has two entry paths. The promise path finds
 * the view through ViewTagResolver and answers by resolving the promise. The requestId path finds
 * the view inside a UIManagerModule UI block and answers by emitting a device event. Both paths
 * parse the coordinates before looking up any view, and both serialize results with the same
 * helper.
 */
package com.zalmedex.custommaplayers

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.UIManagerModule
import com.zalmedex.map_particles.FieldQueryResult
import com.rnmapbox.rnmbx.utils.ViewTagResolver

class OrcaFieldSourceLayerModule(val context: ReactApplicationContext, val viewTagResolver: ViewTagResolver) : NativeFieldSourceLayerModuleSpec(context) {


    /**
     * Every reply on the requestId path, whether success or failure, goes out under this single
     * event name, so JavaScript listeners must match replies by requestId.
     */
    private fun emitOnOrcaFieldSourceQueryResult(payload: ReadableMap) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("onOrcaFieldSourceQueryResult", payload)
    }

    /**
     * A failure payload carries requestId and error but no results key, so a listener can tell
     * failure from success by which key is present.
     */
    private fun failQueryFieldOld(requestId: String, reason: Throwable) {
        val payload = Arguments.createMap()
        payload.putString("requestId", requestId)
        payload.putString("error", reason.toString())
        emitOnOrcaFieldSourceQueryResult(payload)
    }

    /**
     * Example: [[10.5, 59.9]] becomes [(10.5, 59.9)]. Elements past the second are ignored, an
     * empty array gives an empty list, and a null or one-element entry throws with its index.
     */
    private fun parseCoordinates(coordinates: ReadableArray): List<Pair<Double, Double>> {
        return (0 until coordinates.size()).map { index ->
            val point = coordinates.getArray(index)
            if (point == null || point.size() < 2) {
                throw IllegalArgumentException("Coordinate at index $index must be [longitude, latitude]")
            }

            // A non-numeric element makes getDouble throw, and that error is rewrapped so the
            // message names the offending index.
            try {
                point.getDouble(0) to point.getDouble(1)
            } catch (error: Exception) {
                throw IllegalArgumentException("Coordinate at index $index must contain numeric longitude and latitude", error)
            }
        }
    }

    /**
     * Output keeps input order with one map per result: Success becomes {data: {r, g, b}} with
     * doubles, and Failure becomes {error}.
     */
    private fun serializeResults(results: List<FieldQueryResult>): ReadableArray {
        val serialized = Arguments.createArray()
        results.forEach { result ->
            val item = Arguments.createMap()
            when (result) {
                is FieldQueryResult.Success -> {
                    val data = Arguments.createMap()
                    data.putDouble("r", result.data.r.toDouble())
                    data.putDouble("g", result.data.g.toDouble())
                    data.putDouble("b", result.data.b.toDouble())
                    item.putMap("data", data)
                }
                is FieldQueryResult.Failure -> {
                    item.putString("error", result.error.toString())
                }
            }
            serialized.pushMap(item)
        }
        return serialized
    }


    private  fun withOrcaFieldSourceLayerOnUIThread(viewRef: Double?, reject : Promise, fn: (orcaFieldSourceLayer: OrcaFieldSourceLayer) -> Unit) {
        // A null viewRef rejects at once. Otherwise the double is truncated to an int view tag.
        val tag = viewRef ?: return reject.reject(IllegalArgumentException("viewRef is null"))
        viewTagResolver.withViewResolved(tag.toInt(), reject, fn)
    }

    // Legacy path: resolves the view through a UI block and reports errors via the reject callback
    private  fun withOrcaFieldSourceLayerOnUIThreadOld(viewRef: Double?, reject: (Throwable) -> Unit, fn: (orcaFieldSourceLayer: OrcaFieldSourceLayer) -> Unit) {
        val tag = viewRef ?: return reject(IllegalArgumentException("viewRef is null"))
        val uiManagerModule = reactApplicationContext.getNativeModule(UIManagerModule::class.java)
        if (uiManagerModule == null) {
            reject(IllegalStateException("UIManagerModule is null"))
            return
        }

        // The block runs later on the UI thread, outside the caller's try, so exceptions thrown
        // here are caught locally and passed to reject.
        uiManagerModule.addUIBlock {
            try {
                val view = it.resolveView(tag.toInt())
                val component = view as? OrcaFieldSourceLayer
                if (component != null) {
                    fn(component)
                } else {
                    reject(IllegalStateException("Cannot resolve view"))
                }
            } catch (e: Exception) {
                reject(e)
            }
        }
    }

    override fun queryFieldAtCoordinates(viewRef: Double?, coordinates: ReadableArray, promise: Promise) {
        try {
            val parsed = parseCoordinates(coordinates)
            // The outer try covers parsing and scheduling. Results arrive later through the
            // layer's callback, which resolves the promise.
            withOrcaFieldSourceLayerOnUIThread(viewRef, promise) { component ->
                component.queryFieldAtCoordinates(parsed) { results ->
                    promise.resolve(serializeResults(results))
                }
            }
        } catch (error: Exception) {
            promise.reject(error)
        }
    }

    override fun queryFieldAtCoordinatesOld(viewRef: Double?, coordinates: ReadableArray, requestId: String) {
        try {
            val parsed = parseCoordinates(coordinates)
            // Every rejection, from a null viewRef to a failed view lookup, is turned into an
            // error event tagged with this requestId.
            withOrcaFieldSourceLayerOnUIThreadOld(viewRef, { reason -> failQueryFieldOld(requestId, reason) }) { component ->
                component.queryFieldAtCoordinates(parsed) { results ->
                    val payload = Arguments.createMap()
                    payload.putString("requestId", requestId)
                    payload.putArray("results", serializeResults(results))
                    emitOnOrcaFieldSourceQueryResult(payload)
                }
            }
        } catch (exception: Exception) {
            failQueryFieldOld(requestId, exception)
        }
    }

    companion object {
        const val NAME = "OrcaFieldSourceLayerModule"
    }
}
