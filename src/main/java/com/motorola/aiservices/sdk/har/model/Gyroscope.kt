/*
 * Holds per-axis gyroscope samples as three FloatArrays. equals and hashCode are overridden
 * because the generated ones would compare the arrays by reference.
 */
package com.motorola.aiservices.sdk.har.model

data class Gyroscope(
    val x: FloatArray,
    val y: FloatArray,
    val z: FloatArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Gyroscope

        if (!x.contentEquals(other.x)) return false
        if (!y.contentEquals(other.y)) return false
        if (!z.contentEquals(other.z)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes array contents, combined with the factor 31, so instances that are equal under
        // equals also get equal hash codes.
        var result = x.contentHashCode()
        result = 31 * result + y.contentHashCode()
        result = 31 * result + z.contentHashCode()
        return result
    }
}
