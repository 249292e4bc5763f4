/*
 * Downloads a tile on the IO dispatcher and decodes it into a Bitmap whose colors are not
 * premultiplied. fetch builds a GET request and passes it to the optional hook. It then suspends
 * in executeAsync, which turns OkHttp's callback API into a cancellable coroutine. A job
 * completion handler passes cancellation on to the call and the response. Decoding reads through a
 * CancellableInputStream tied to the same job.
 */
@file:JvmName("OkHttpTileDownloaderKt")

package com.zalmedex.map_particles

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Tile downloader using OkHttp + Android BitmapFactory decode.
 */
class OkHttpTileDownloader(
    private val client: OkHttpClient = OkHttpClient(),
    private val requestBuilder: ((Request.Builder, String) -> Unit)? = null,
) : TileDownloader {
    override suspend fun fetch(tileUrl: String): Bitmap = withContext(Dispatchers.IO) {
        val requestBuilderInternal = Request.Builder()
            .url(tileUrl)
            .get()
        // The hook runs before build(), so it can change the builder, for example by adding
        // headers. It also receives the original tileUrl.
        requestBuilder?.invoke(requestBuilderInternal, tileUrl)
        val request = requestBuilderInternal.build()
        val call = client.newCall(request)
        val currentJob = coroutineContext.job
        var response: Response? = null

        // On cancellation, this cancels the in-flight call and closes any response already
        // received, which ends a body read that is blocked.
        val completionHandle = currentJob.invokeOnCompletion { throwable ->
            if (throwable is CancellationException) {
                call.cancel()
                response?.closeQuietlyCompat()
            }
        }

        try {
            val executed = call.executeAsync()
            response = executed
            executed.use { httpResponse ->
                if (!httpResponse.isSuccessful) {
                    // Any status outside 2xx ends the fetch here, and use() closes the response on
                    // the way out.
                    throw TileDownloaderError.HttpError(
                        code = httpResponse.code,
                        message = httpResponse.message,
                    )
                }

                val body = httpResponse.body
                    ?: throw IllegalStateException("Missing response body")
                val options = BitmapFactory.Options().apply {
                    // Color channels stay unscaled by alpha, so the pixel values keep the encoded
                    // data.
                    inPremultiplied = false
                }

                body.byteStream().let { CancellableInputStream(it, currentJob) }.use { stream ->
                    currentCoroutineContext().ensureActive()
                    BitmapFactory.decodeStream(stream, null, options)
                        ?: throw IllegalStateException("Bitmap decode returned null")
                }
            }
        } finally {
            // Removing the handler stops a later completion of the job from acting on a call and
            // response that are already finished.
            completionHandle.dispose()
        }
    }
}

internal fun Response.closeQuietlyCompat() {
    try {
        close()
    } catch (e: Exception) {
    }
}

internal suspend fun Call.executeAsync(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // If the continuation was already cancelled, this callback closes the response that
            // arrived late, so it does not leak.
            continuation.resume(response) { _ ->
                response.closeQuietlyCompat()
            }
        }
    })
}
