/*
 * Stand-in for liborca-map-particles, the GL renderer of the map layers (heatmap and particle
 * layers, the field texture uploader and the field query). There is no GL here: each function
 * returns what its arguments give in the plainest way. Initializers hand out a new non-zero handle,
 * drawing and releasing do nothing, a query leaves its result array as it is (status 0, unknown),
 * and a combined texture is the given generation and request with no GL objects (ids 0).
 */
#include <jni.h>

static jlong last_handle = 0;

static jlong new_handle(void) {
  return __atomic_add_fetch(&last_handle, 1, __ATOMIC_SEQ_CST);
}

/* HeatmapLayerHost */
JNIEXPORT jlong JNICALL Java_com_zalmedex_map_1particles_HeatmapLayerHost_nativeInitialize(
    JNIEnv *env, jclass cls, jobject color_map) {
  return new_handle();
}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_HeatmapLayerHost_nativeDeinitialize(
    JNIEnv *env, jclass cls, jlong handle) {}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_HeatmapLayerHost_nativeContextLost(
    JNIEnv *env, jclass cls, jlong handle) {}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_HeatmapLayerHost_nativeRender(
    JNIEnv *env, jclass cls, jlong handle, jobject parameters, jobject config, jobject field_data) {}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_HeatmapLayerHost_nativeUpdateColorMap(
    JNIEnv *env, jclass cls, jlong handle, jobject color_map) {}

/* ParticleLayerHost */
JNIEXPORT jlong JNICALL Java_com_zalmedex_map_1particles_ParticleLayerHost_nativeInitialize(
    JNIEnv *env, jclass cls) {
  return new_handle();
}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_ParticleLayerHost_nativeRender(
    JNIEnv *env, jclass cls, jlong handle, jobject parameters, jobject config, jobject field_data) {}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_ParticleLayerHost_nativeDeinitialize(
    JNIEnv *env, jclass cls, jlong handle) {}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_ParticleLayerHost_nativeContextLost(
    JNIEnv *env, jclass cls, jlong handle) {}

/* EglTextureUploader */
JNIEXPORT jlong JNICALL Java_com_zalmedex_map_1particles_EglTextureUploader_nativeInitialize(
    JNIEnv *env, jclass cls) {
  return new_handle();
}

JNIEXPORT jobject JNICALL Java_com_zalmedex_map_1particles_EglTextureUploader_nativeMakeCombinedTexture(
    JNIEnv *env, jclass cls, jlong handle, jlong generation, jobject request, jobject tile_set,
    jobject cancellation_checker) {
  jclass texture_class = (*env)->FindClass(env, "com/zalmedex/map_particles/MultiSourceTexture");
  if (texture_class == NULL) return NULL;
  jmethodID constructor = (*env)->GetMethodID(env, texture_class, "<init>",
      "(JIILcom/zalmedex/map_particles/FieldTextureRequest;)V");
  if (constructor == NULL) return NULL;
  return (*env)->NewObject(env, texture_class, constructor, generation, 0, 0, request);
}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_EglTextureUploader_nativeDeinitialize(
    JNIEnv *env, jclass cls, jlong handle) {}

/* FieldQuery */
JNIEXPORT jlong JNICALL Java_com_zalmedex_map_1particles_FieldQuery_nativeInitialize(
    JNIEnv *env, jclass cls) {
  return new_handle();
}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_FieldQuery_nativeDeinitialize(
    JNIEnv *env, jclass cls, jlong handle) {}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_FieldQuery_nativeContextLost(
    JNIEnv *env, jclass cls, jlong handle) {}

JNIEXPORT void JNICALL Java_com_zalmedex_map_1particles_FieldQuery_nativeQuery(
    JNIEnv *env, jclass cls, jlong handle, jobject field_data, jfloatArray points,
    jfloatArray result) {}
