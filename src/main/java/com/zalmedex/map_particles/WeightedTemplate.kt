/*
 * Holds a URL template with a positive weight and its value ranges, where equality and hashing
 * compare the ranges array by content.
 */
package com.zalmedex.map_particles

data class WeightedTemplate(
    val urlTemplate: String,
    val weight: Float,
    val valueRanges: FloatArray
) {
    init {
        // Zero, negative and NaN weights fail here with IllegalArgumentException.
        require(weight > 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WeightedTemplate

        if (weight != other.weight) return false
        if (urlTemplate != other.urlTemplate) return false
        // Generated data-class equality would compare the array by reference; contentEquals
        // compares it element by element.
        if (!valueRanges.contentEquals(other.valueRanges)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = weight.hashCode()
        result = 31 * result + urlTemplate.hashCode()
        // Uses contentHashCode so equal templates get equal hashes.
        result = 31 * result + valueRanges.contentHashCode()
        return result
    }
}
