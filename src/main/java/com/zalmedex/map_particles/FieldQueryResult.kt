/*
 * Gives each point's query outcome as either the sampled response or an error.
 */
package com.zalmedex.map_particles

sealed interface FieldQueryResult {
    data class Success(
        val data: FieldQueryResponse,
    ) : FieldQueryResult

    data class Failure(
        val error: FieldQueryError,
    ) : FieldQueryResult
}
