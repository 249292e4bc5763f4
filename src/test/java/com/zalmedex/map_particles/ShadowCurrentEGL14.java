// Test host stand-in for the GPU driver behind android.opengl.EGL14 (robolectric.properties puts
// it in every sandbox). As on the map's render thread, a display, a context and its config are
// current; the driver hands out contexts and pbuffer surfaces, and has no surfaceless
// make-current, so a shared context needs a pbuffer. Its other calls, and GLES calls, do nothing
// here, as every unshadowed native method under Robolectric.
package com.zalmedex.map_particles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Replaces the EGL14 static native methods listed here; each returns fixed handles or results
 * whatever its arguments.
 */
@Implements(EGL14.class)
public class ShadowCurrentEGL14 {
  /**
   * The only config ID that eglQueryContext reports.
   */
  private static final int CONFIG_ID = 1;
  /**
   * Declared before the handles below, because static fields initialise in order and newHandle
   * needs this counter. Counting starts at 1, so display, mainContext and config get 1, 2 and 3,
   * and none equals the EGL_NO_* handle 0.
   */
  private static final AtomicLong handles = new AtomicLong();
  private static final EGLDisplay display = newHandle(EGLDisplay.class);
  private static final EGLContext mainContext = newHandle(EGLContext.class);
  private static final EGLConfig config = newHandle(EGLConfig.class);

  private static <T> T newHandle(Class<T> type) {
    return newHandle(type, handles.incrementAndGet());
  }

  /**
   * Builds an EGL handle through its long constructor by reflection.
   */
  private static <T> T newHandle(Class<T> type, long handle) {
    return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, handle));
  }

  /** As the driver's class init does: the EGL_NO_* handles are handles 0. */
  @Implementation
  protected static void _nativeClassInit() {
    EGL14.EGL_NO_CONTEXT = newHandle(EGLContext.class, 0);
    EGL14.EGL_NO_DISPLAY = newHandle(EGLDisplay.class, 0);
    EGL14.EGL_NO_SURFACE = newHandle(EGLSurface.class, 0);
  }

  @Implementation
  protected static EGLDisplay eglGetCurrentDisplay() {
    return display;
  }

  @Implementation
  protected static EGLContext eglGetCurrentContext() {
    return mainContext;
  }

  @Implementation
  protected static boolean eglQueryContext(
      EGLDisplay dpy, EGLContext ctx, int attribute, int[] value, int offset) {
    // Only EGL_CONFIG_ID gets an answer; every other attribute reads 0.
    value[offset] = attribute == EGL14.EGL_CONFIG_ID ? CONFIG_ID : 0;
    return true;
  }

  @Implementation
  protected static boolean eglChooseConfig(EGLDisplay dpy, int[] attribList, int attribListOffset,
      EGLConfig[] configs, int configsOffset, int configSize, int[] numConfig, int numConfigOffset) {
    // Always exactly one match, the same config, whatever attributes were asked for.
    configs[configsOffset] = config;
    numConfig[numConfigOffset] = 1;
    return true;
  }

  @Implementation
  protected static boolean eglGetConfigAttrib(
      EGLDisplay dpy, EGLConfig cfg, int attribute, int[] value, int offset) {
    // Reports window and pbuffer support, so a pbuffer for a shared context can be created.
    value[offset] = attribute == EGL14.EGL_SURFACE_TYPE ? EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT : 0;
    return true;
  }

  @Implementation
  protected static EGLContext eglCreateContext(
      EGLDisplay dpy, EGLConfig cfg, EGLContext shareContext, int[] attribList, int offset) {
    // Each call yields a new handle, and the share context is ignored.
    return newHandle(EGLContext.class);
  }

  @Implementation
  protected static EGLSurface eglCreatePbufferSurface(
      EGLDisplay dpy, EGLConfig cfg, int[] attribList, int offset) {
    return newHandle(EGLSurface.class);
  }

  /** Releasing always works; binding a context needs a surface. */
  @Implementation
  protected static boolean eglMakeCurrent(
      EGLDisplay dpy, EGLSurface draw, EGLSurface read, EGLContext ctx) {
    // Binding a real context fails if either draw or read is EGL_NO_SURFACE, so a shared context
    // can be bound only with real surfaces such as pbuffers.
    return Objects.equals(ctx, EGL14.EGL_NO_CONTEXT)
        || !(Objects.equals(draw, EGL14.EGL_NO_SURFACE) || Objects.equals(read, EGL14.EGL_NO_SURFACE));
  }
}
