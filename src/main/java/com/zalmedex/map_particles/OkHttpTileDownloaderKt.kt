@file:JvmName("OkHttpTileDownloaderKt")

package com.zalmedex.map_particles

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal fun Response.closeQuietlyCompat() {
    try {
        close()
    } catch (e: Exception) {
    }
}

/**
 * Suspends without blocking a thread; cancelling the coroutine cancels the OkHttp call.
 */
internal suspend fun Call.executeAsync(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // If the coroutine was cancelled before resuming, the response is closed instead of
            // leaked.
            continuation.resume(response) { _ ->
                response.closeQuietlyCompat()
            }
        }
    })
}
