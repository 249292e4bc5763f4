/*
 * Stand-in for the native library "autorouting" that com.dorverel.ArModule loads (the Ar module's
 * router), written from ArModule's native declarations only. Each function gives what its
 * arguments give, in the plainest way:
 *   nativeMultiply                     a * b
 *   nativeRouterInit                   marks the router ready, true
 *   nativeRouterInitFromConfigPath     null or empty path: throws IllegalArgumentException;
 *                                      otherwise marks the router ready and returns true,
 *                                      or false if the file cannot be read
 *   nativeRouterRoute                  null request: IllegalArgumentException; router not ready:
 *                                      IllegalStateException; otherwise the request unchanged
 *   nativeShortestPathFinderInit       null polygon: IllegalArgumentException; otherwise reads the
 *                                      numbers in the text (JSON or plain) as lat,lon pairs and
 *                                      keeps them as the polygon; true if they make >= 3 points
 *   ...IsPointInPolygon                ray-casting test against the kept polygon
 *   ...GetShortestPath                 the straight path [[startLat,startLon],[destLat,destLon]]
 * Without a kept polygon, the last two throw IllegalStateException. ArModule turns each thrown
 * exception into a rejected promise (except in multiply, which throws nothing).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int router_ready = 0;
static double *poly = NULL; /* lat0, lon0, lat1, lon1, ... */
static int poly_points = 0;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

/* Writes d so that it reads back as the same double, with as few digits as that takes. */
static void format_double(char *buf, size_t size, double d) {
    snprintf(buf, size, "%.15g", d);
    if (strtod(buf, NULL) != d) {
        snprintf(buf, size, "%.17g", d);
    }
}

JNIEXPORT jint JNICALL
Java_com_dorverel_ArModule_nativeMultiply(JNIEnv *env, jclass cls, jint a, jint b) {
    return (jint) ((unsigned int) a * (unsigned int) b); /* wraps as Java's int does */
}

JNIEXPORT jboolean JNICALL
Java_com_dorverel_ArModule_nativeRouterInit(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    router_ready = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_dorverel_ArModule_nativeRouterInitFromConfigPath(JNIEnv *env, jclass cls, jstring config) {
    if (config == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "config path is null");
        return JNI_FALSE;
    }
    const char *path = (*env)->GetStringUTFChars(env, config, NULL);
    if (path == NULL) {
        return JNI_FALSE; /* OutOfMemoryError is pending */
    }
    jboolean ok = JNI_FALSE;
    if (path[0] == '\0') {
        throw_new(env, "java/lang/IllegalArgumentException", "config path is empty");
    } else if (access(path, R_OK) == 0) {
        pthread_mutex_lock(&lock);
        router_ready = 1;
        pthread_mutex_unlock(&lock);
        ok = JNI_TRUE;
    }
    (*env)->ReleaseStringUTFChars(env, config, path);
    return ok;
}

JNIEXPORT jstring JNICALL
Java_com_dorverel_ArModule_nativeRouterRoute(JNIEnv *env, jclass cls, jstring request) {
    if (request == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "route request is null");
        return NULL;
    }
    pthread_mutex_lock(&lock);
    int ready = router_ready;
    pthread_mutex_unlock(&lock);
    if (!ready) {
        throw_new(env, "java/lang/IllegalStateException", "router is not initialised");
        return NULL;
    }
    return request;
}

JNIEXPORT jboolean JNICALL
Java_com_dorverel_ArModule_nativeShortestPathFinderInit(JNIEnv *env, jclass cls, jstring polygon) {
    if (polygon == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "polygon is null");
        return JNI_FALSE;
    }
    const char *text = (*env)->GetStringUTFChars(env, polygon, NULL);
    if (text == NULL) {
        return JNI_FALSE;
    }
    size_t cap = 16, count = 0;
    double *nums = malloc(cap * sizeof(double));
    const char *p = text;
    while (nums != NULL && *p != '\0') {
        if (strchr("+-.0123456789", *p) == NULL) {
            p++;
            continue;
        }
        char *end;
        double v = strtod(p, &end);
        if (end == p) {
            p++;
            continue;
        }
        if (count == cap) {
            cap *= 2;
            double *grown = realloc(nums, cap * sizeof(double));
            if (grown == NULL) {
                free(nums);
                nums = NULL;
                break;
            }
            nums = grown;
        }
        nums[count++] = v;
        p = end;
    }
    (*env)->ReleaseStringUTFChars(env, polygon, text);
    if (nums == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "polygon");
        return JNI_FALSE;
    }
    jboolean ok = (count % 2 == 0 && count >= 6) ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_lock(&lock);
    free(poly);
    if (ok) {
        poly = nums;
        poly_points = (int) (count / 2);
    } else {
        free(nums);
        poly = NULL;
        poly_points = 0;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_dorverel_ArModule_nativeShortestPathFinderIsPointInPolygon(JNIEnv *env, jclass cls,
                                                                    jdouble lat, jdouble lon) {
    pthread_mutex_lock(&lock);
    if (poly == NULL) {
        pthread_mutex_unlock(&lock);
        throw_new(env, "java/lang/IllegalStateException", "shortest path finder is not initialised");
        return JNI_FALSE;
    }
    /* Ray casting: count the polygon's edges that a ray from the point towards +lon crosses. */
    int inside = 0;
    for (int i = 0, j = poly_points - 1; i < poly_points; j = i++) {
        double yi = poly[2 * i], xi = poly[2 * i + 1];
        double yj = poly[2 * j], xj = poly[2 * j + 1];
        if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
            inside = !inside;
        }
    }
    pthread_mutex_unlock(&lock);
    return inside ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_dorverel_ArModule_nativeShortestPathFinderGetShortestPath(JNIEnv *env, jclass cls,
                                                                   jdouble startLat, jdouble startLon,
                                                                   jdouble destLat, jdouble destLon) {
    pthread_mutex_lock(&lock);
    int ready = poly != NULL;
    pthread_mutex_unlock(&lock);
    if (!ready) {
        throw_new(env, "java/lang/IllegalStateException", "shortest path finder is not initialised");
        return NULL;
    }
    char a[32], b[32], c[32], d[32], out[160];
    format_double(a, sizeof a, startLat);
    format_double(b, sizeof b, startLon);
    format_double(c, sizeof c, destLat);
    format_double(d, sizeof d, destLon);
    snprintf(out, sizeof out, "[[%s,%s],[%s,%s]]", a, b, c, d);
    return (*env)->NewStringUTF(env, out);
}
