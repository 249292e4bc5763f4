/*
 * Creates a second EGL context that shares objects with the context already current on the calling
 * thread, and makes it current there. makeFromCurrent captures that thread's display and context,
 * and the config matching the context's config ID. createAndMakeCurrent then picks a
 * pbuffer-capable config and creates an OpenGL ES 3 context, at low priority when the driver
 * advertises the IMG priority extension. It binds the context with no surface, or with a 1x1
 * pbuffer if that fails. destroy unbinds and releases what createAndMakeCurrent made, and
 * createAndMakeCurrent calls it itself on any failure.
 */
package com.zalmedex.map_particles

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.util.Log

/**
 * The three main values describe the context to share with; they are only read here, never
 * released.
 */
internal class SharedEglEnvironment(
    val mainEglDisplay: EGLDisplay,
    val mainEglConfig: EGLConfig,
    val mainEglContext: EGLContext,
) {
    /**
     * Stays EGL_NO_CONTEXT until a context is created, and is reset to it by destroy.
     */
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    /**
     * Set only when surfaceless binding fails, so destroy can tell whether a pbuffer must be
     * released.
     */
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE

    private fun chooseConfig(attributes: IntArray): EGLConfig? {
        // Up to eight matches are fetched but only the first is used, so EGL's own sort order
        // decides the result.
        val configs = arrayOfNulls<EGLConfig>(8)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(mainEglDisplay, attributes, 0, configs, 0, configs.size, numConfigs, 0)) {
            return null
        }

        // Null covers both a failed call and a call that matched nothing.
        return if (numConfigs[0] > 0) configs[0] else null
    }

    private fun getConfigAttrib(config: EGLConfig, attribute: Int): Int {
        val value = IntArray(1)
        if (!EGL14.eglGetConfigAttrib(mainEglDisplay, config, attribute, value, 0)) {
            throw IllegalStateException("eglGetConfigAttrib($attribute) failed: 0x${EGL14.eglGetError().toString(16)}")
        }

        return value[0]
    }

    /**
     * The main config is reused when it allows pbuffers; otherwise a new config must allow
     * pbuffers and carry the main config's exact renderable-type mask, and if none matches this
     * throws.
     */
    private fun selectOffscreenCompatibleConfig(): EGLConfig {
        if (supportsPbuffer(mainEglConfig)) {
            return mainEglConfig
        }

        return chooseConfig(
            intArrayOf(
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, getConfigAttrib(mainEglConfig, EGL14.EGL_RENDERABLE_TYPE),
                EGL14.EGL_NONE,
            ),
        )?.also {
            Log.i(TAG, "Main EGLConfig has no pbuffer support; using fallback config")
        } ?: throw IllegalStateException("No pbuffer-capable EGLConfig compatible with the current context")
    }

    /**
     * Masks the surface-type bits, so any config whose bit set includes the pbuffer bit passes.
     */
    private fun supportsPbuffer(config: EGLConfig): Boolean =
        (getConfigAttrib(config, EGL14.EGL_SURFACE_TYPE) and EGL14.EGL_PBUFFER_BIT) != 0

    /**
     * Call on the thread that should own the shared context; any exception first runs destroy, so
     * a half-built context or surface is released before it propagates.
     */
    fun createAndMakeCurrent() {
        try {
            val sharedConfig = selectOffscreenCompatibleConfig()
            // A null extension string counts as empty, so no low-priority context is requested.
            val extensions = EGL14.eglQueryString(mainEglDisplay, EGL14.EGL_EXTENSIONS) ?: ""
            val supportsLowPriority = extensions.contains("EGL_IMG_context_priority")
            // Kept apart so the retry below can drop the priority attribute.
            val baseContextAttributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE)
            val contextAttributes =
                if (supportsLowPriority) {
                    intArrayOf(
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                        EGL_CONTEXT_PRIORITY_LEVEL_IMG, EGL_CONTEXT_PRIORITY_LOW_IMG,
                        EGL14.EGL_NONE,
                    )
                } else {
                    baseContextAttributes
                }

            // Request a low-priority context when the driver supports it, otherwise fall back to the default priority.
            eglContext =
                EGL14.eglCreateContext(
                    mainEglDisplay,
                    sharedConfig,
                    mainEglContext,
                    contextAttributes,
                    0,
                )
            // Retries only when the first attempt asked for low priority; a failure with the base
            // attributes goes straight to the throw.
            if (eglContext == EGL14.EGL_NO_CONTEXT && supportsLowPriority) {
                Log.i(TAG, "Low-priority EGL context unsupported by driver, falling back to default priority")
                eglContext =
                    EGL14.eglCreateContext(
                        mainEglDisplay,
                        sharedConfig,
                        mainEglContext,
                        baseContextAttributes,
                        0,
                    )
            }
            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                throw IllegalStateException("Failed to create shared EGL Context: ${EGL14.eglGetError()}")
            }

            // Surfaceless binding is tried first; on success no pbuffer is made and eglSurface
            // stays EGL_NO_SURFACE.
            if (EGL14.eglMakeCurrent(mainEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, eglContext)) {
                return
            }

            // A 1x1 pbuffer only exists to give eglMakeCurrent a surface to bind.
            val surfaceAttributes =
                intArrayOf(
                    EGL14.EGL_WIDTH, 1,
                    EGL14.EGL_HEIGHT, 1,
                    EGL14.EGL_NONE,
                )
            eglSurface = EGL14.eglCreatePbufferSurface(mainEglDisplay, sharedConfig, surfaceAttributes, 0)
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                throw IllegalStateException("Failed to create pbuffer surface: 0x${EGL14.eglGetError().toString(16)}")
            }

            if (!EGL14.eglMakeCurrent(mainEglDisplay, eglSurface, eglSurface, eglContext)) {
                throw IllegalStateException("Failed to make shared context current: ${EGL14.eglGetError()}")
            }
        } catch (error: Throwable) {
            destroy()
            throw error
        }
    }

    fun destroy() {
        // Unbinds whatever is current on this thread before the context and surface are destroyed.
        EGL14.eglMakeCurrent(mainEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(mainEglDisplay, eglSurface)
            eglSurface = EGL14.EGL_NO_SURFACE
        }

        EGL14.eglDestroyContext(mainEglDisplay, eglContext)
        eglContext = EGL14.EGL_NO_CONTEXT
    }

    companion object {
        private const val TAG = "SharedEglEnvironment"
        private const val EGL_CONTEXT_PRIORITY_LEVEL_IMG = 0x3100
        private const val EGL_CONTEXT_PRIORITY_LOW_IMG = 0x3103

        /**
         * Must run on a thread where the main context is current, otherwise it throws.
         */
        fun makeFromCurrent(): SharedEglEnvironment {
            val display = EGL14.eglGetCurrentDisplay()
            val context = EGL14.eglGetCurrentContext()
            if (display == EGL14.EGL_NO_DISPLAY) {
                throw IllegalStateException("No EGLDisplay is current on this thread")
            }
            if (context == EGL14.EGL_NO_CONTEXT) {
                throw IllegalStateException("No EGLContext is current on this thread")
            }

            val configIdBuffer = IntArray(1)
            // The current context only yields its config ID, so the matching EGLConfig is looked
            // up by that ID below.
            if (!EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configIdBuffer, 0)) {
                throw IllegalStateException("eglQueryContext(EGL_CONFIG_ID) failed: 0x${EGL14.eglGetError().toString(16)}")
            }
            val configId = configIdBuffer[0]

            val attributes =
                intArrayOf(
                    EGL14.EGL_CONFIG_ID, configId,
                    EGL14.EGL_NONE,
                )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // A config ID names at most one config, so a one-slot array is enough.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, numConfigs, 0)) {
                throw IllegalStateException("eglChooseConfig failed: 0x${EGL14.eglGetError().toString(16)}")
            }

            val config =
                if (numConfigs[0] > 0) configs[0] else null
            if (config == null) {
                throw IllegalStateException("Could not find EGLConfig with ID $configId")
            }

            return SharedEglEnvironment(
                mainEglDisplay = display,
                mainEglConfig = config,
                mainEglContext = context,
            )
        }
    }
}
