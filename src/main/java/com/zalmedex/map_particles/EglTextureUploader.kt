package com.zalmedex.map_particles

import android.graphics.Bitmap
import kotlinx.coroutines.job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class EglTextureUploader(private val onTextureReady: (MultiSourceTexture) -> Unit) :
    AutoCloseable {
    /**
     * Zero means no native object exists.
     */
    @JvmInline
    value class NativeHandle(val value: Long = 0)

    private var nativeHandle = NativeHandle()

    private val dispatcher: EglSharedScope

    init {
        val environment = SharedEglEnvironment.makeFromCurrent()

        dispatcher = EglSharedScope(TAG, environment)

        try {
            // Every native call and nativeHandle access runs on the dispatcher thread with its
            // context made current.
            runBlocking(dispatcher.dispatcher) {
                dispatcher.ensureCurrent()
                initialize()
            }
        } catch (e: Throwable) {
            dispatcher.close()
            throw e
        }
    }

    private fun deinitialize() {
        if (nativeHandle.value == 0L) return
        nativeDeinitialize(nativeHandle.value)
        nativeHandle = NativeHandle(0)
    }

    private fun initialize() {
        if (nativeHandle.value != 0L) return

        nativeHandle = NativeHandle(nativeInitialize())

        check(nativeHandle.value != 0L) { "Failed to initialize native texture uploader" }
    }

    override fun close() {
        runBlocking(dispatcher.dispatcher) {
            dispatcher.ensureCurrent()
            deinitialize()
        }
        dispatcher.close()
    }

    fun interface CancellationChecker {
        fun isCancelled(): Boolean
    }

    suspend fun publishCombinedTexture(
        generation: Long,
        textureRequest: FieldTextureRequest,
        tileSet: Map<String, Bitmap>
    ) {
        withContext(dispatcher.dispatcher) {
            dispatcher.ensureCurrent()
            // About to start long op, so check cancellation before starting.
            ensureActive()

            val job = coroutineContext.job

            // A closed uploader has a zero handle, so late publishes do nothing instead of
            // reaching freed native state.
            if (nativeHandle.value == 0L) return@withContext

            val texture =
                nativeMakeCombinedTexture(
                    nativeHandle.value,
                    generation,
                    textureRequest,
                    tileSet,
                    CancellationChecker { job.isCancelled }
                )

            // A null result publishes nothing; onTextureReady runs on the dispatcher thread.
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
