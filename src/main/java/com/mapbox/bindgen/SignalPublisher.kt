package com.mapbox.bindgen

import com.mapbox.common.Cancelable

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object SignalPublisher {
	/**
	 * Wraps a native subscription into a coroutine [Flow].
	 *
	 * It emits signal values and waits for listener events internally (with [awaitClose]).
	 * If the subscription can't be created, the flow is closed with the thrown exception.
	 *
	 * @param register represents a block to create subscription.
	 * The result of the block is a cancel registration object.
	 */
	fun <T> create(register: (((T) -> Unit) -> Cancelable)): Flow<T> = callbackFlow {
		val cancelable = try {
			// trySend never suspends the native caller. Values are dropped when the buffer is full
			// or the flow is closed.
			register { trySend(it) }
		} catch (e: Exception) {
			close(e)
			// Returning without awaitClose is allowed only because close was already called.
			return@callbackFlow
		}
		
		awaitClose {
			// failures on cancellation are ignored
			try {
				cancelable.cancel()
			} catch (e: Exception) {
			}
		}
	}
}
