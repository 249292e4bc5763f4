/*
 * Stand-in for the native library "RadarProcessor" (libRadarProcessor.so), which turns a document
 * of polar radar spokes into GeoJSON. Only the calls declared in
 * src/main/java/com/jalrilin/slate/RadarProcessor.kt, in the plainest form:
 * geojsonFromPolarDocumentBuffer returns one GeoJSON point feature built from the given position,
 * heading and document length (with the thresholds and interpolation last given, so that they can
 * be seen); withThresholds and withInterpolation keep what they are given.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jlong *thresholds = NULL;
static jsize threshold_count = 0;
static jint interpolation = 0;

JNIEXPORT void JNICALL
Java_com_jalrilin_slate_RadarProcessor_withThresholds(JNIEnv *env, jobject self, jlongArray values) {
    jsize n = (*env)->GetArrayLength(env, values);
    free(thresholds);
    thresholds = n > 0 ? malloc(sizeof(jlong) * n) : NULL;
    threshold_count = n;
    if (n > 0) {
        (*env)->GetLongArrayRegion(env, values, 0, n, thresholds);
    }
}

JNIEXPORT void JNICALL
Java_com_jalrilin_slate_RadarProcessor_withInterpolation(JNIEnv *env, jobject self, jint value) {
    interpolation = value;
}

JNIEXPORT jstring JNICALL
Java_com_jalrilin_slate_RadarProcessor_geojsonFromPolarDocumentBuffer(
        JNIEnv *env, jobject self, jobject buffer, jint length, jdouble longitude, jdouble latitude,
        jdouble heading, jboolean compressed) {
    size_t size = 512 + 24 * (size_t) threshold_count;
    char *out = malloc(size);
    int at = snprintf(out, size,
            "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
            "\"geometry\":{\"type\":\"Point\",\"coordinates\":[%.15g,%.15g]},"
            "\"properties\":{\"heading\":%.15g,\"length\":%d,\"interpolation\":%d,\"thresholds\":[",
            longitude, latitude, heading, (int) length, (int) interpolation);
    for (jsize i = 0; i < threshold_count; i++) {
        at += snprintf(out + at, size - at, i ? ",%lld" : "%lld", (long long) thresholds[i]);
    }
    snprintf(out + at, size - at, "]}}]}");
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
