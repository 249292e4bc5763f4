/*
 * Runs a native texture uploader on a dedicated EGL scope built from an environment captured from
 * the current EGL state. Construction and close both block on the scope's dispatcher and make its
 * context current before they create or release the native handle; a zero handle means no native
 * object exists. publishCombinedTexture switches to the same dispatcher and asks native code to
 * combine the bitmaps for a request. Any non-null result goes to the callback on that dispatcher's
 * thread. Native code polls the caller's coroutine for cancellation through CancellationChecker.
 */
package com.zalmedex.map_particles

import android.graphics.Bitmap
import kotlinx.coroutines.job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class EglTextureUploader(private val onTextureReady: (MultiSourceTexture) -> Unit) :
    AutoCloseable {
    @JvmInline
    value class NativeHandle(val value: Long = 0)

    private var nativeHandle = NativeHandle()

    private val eglScope: EglSharedScope

    init {
        val environment = SharedEglEnvironment.makeFromCurrent()

        eglScope = EglSharedScope(TAG, environment)

        try {
            runBlocking(eglScope.dispatcher) {
                eglScope.ensureCurrent()
                initialize()
            }
        } catch (e: Throwable) {
            // If native setup fails, the scope is closed before the error is rethrown, so its
            // dispatcher does not outlive the half-built object.
            eglScope.close()
            throw e
        }
    }

    private fun deinitialize() {
        // A zero handle makes this a no-op, so closing twice does not release the native object
        // twice.
        if (nativeHandle.value == 0L) return
        nativeDeinitialize(nativeHandle.value)
        nativeHandle = NativeHandle(0)
    }

    private fun initialize() {
        if (nativeHandle.value != 0L) return

        nativeHandle = NativeHandle(nativeInitialize())

        // A zero handle from native code throws IllegalStateException, which the init block
        // catches to close the scope.
        check(nativeHandle.value != 0L) { "Failed to initialize native texture uploader" }
    }

    override fun close() {
        runBlocking(eglScope.dispatcher) {
            eglScope.ensureCurrent()
            deinitialize()
        }
        // The scope is closed only after release has run on its dispatcher with the context
        // current.
        eglScope.close()
    }

    fun interface CancellationChecker {
        fun isCancelled(): Boolean
    }

    suspend fun publishCombinedTexture(
        generation: Long,
        textureRequest: FieldTextureRequest,
        tileSet: Map<String, Bitmap>
    ) {
        withContext(eglScope.dispatcher) {
            eglScope.ensureCurrent()
            // About to start long op, so check cancellation before starting.
            ensureActive()

            // Captured so the checker, called from native code, reads the cancellation state of
            // this withContext job.
            val job = coroutineContext.job

            // After close the handle is zero, so the call returns without building or publishing
            // anything.
            if (nativeHandle.value == 0L) return@withContext

            val texture =
                nativeMakeCombinedTexture(
                    nativeHandle.value,
                    generation,
                    textureRequest,
                    tileSet,
                    CancellationChecker { job.isCancelled }
                )

            if (texture != null) {
                onTextureReady(texture)
            }
        }
    }

    private companion object {
        const val TAG = "EglTextureUploader"

        init {
            System.loadLibrary("orca-map-particles")
        }

        @JvmStatic
        external fun nativeInitialize(): Long

        @JvmStatic
        external fun nativeMakeCombinedTexture(
            nativeHandle: Long,
            generation: Long,
            textureRequest: FieldTextureRequest,
            tileSet: Map<String, Bitmap>,
            cancellationChecker: CancellationChecker
        ): MultiSourceTexture?

        @JvmStatic
        external fun nativeDeinitialize(nativeHandle: Long)
    }
}
