/*
 * Sealed hierarchy of tile download failures; HttpError keeps the status code and puts it in the
 * message.
 */
package com.zalmedex.map_particles

sealed class TileDownloaderError(
    message: String,
    cause: Throwable?,
) : Exception(message, cause) {
    class HttpError(
        val code: Int,
        message: String,
        cause: Throwable? = null,
    ) : TileDownloaderError("HTTP error with code $code: $message", cause)
}
