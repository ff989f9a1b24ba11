package com.motorola.aiservices.sdk.core.extensions

/**
 * Compares two version strings.
 *
 * @param version1 The first version string to compare.
 * @param version2 The second version string to compare.
 * @return Negative integer if [version1] is less than [version2], zero if they are equal
 *         or either has an invalid format, and positive integer if [version1] is greater
 *         than [version2].
 */
fun compareVersions(version1: String, version2: String): Int {
    logD { "compareVersions: $version1, $version2" }
    // find searches anywhere in the string and the trailing .* allows a suffix, so "v1.2.3-beta"
    // parses as 1.2.3.
    val pattern = Regex("(\\d+)\\.(\\d+)\\.(\\d+)(?:\\.(\\d+))?.*") // Handles X.Y.Z and X.Y.Z.A

    val matchResult1 = pattern.find(version1)
    val matchResult2 = pattern.find(version2)

    // If either side cannot be parsed, the two compare as equal.
    if (matchResult1 == null || matchResult2 == null) {
        // Invalid version format
        return 0
    }

    val v1 = matchResult1.groupValues.run {
        Triple(
            this[1].toInt(), // Major
            this[2].toInt(), // Minor
            this[3].toInt() // Patch
        ) to (this.getOrNull(4)?.toIntOrNull() ?: 0) // Optional fourth part
    }

    val v2 = matchResult2.groupValues.run {
        Triple(
            this[1].toInt(), // Major
            this[2].toInt(), // Minor
            this[3].toInt() // Patch
        ) to (this.getOrNull(4)?.toIntOrNull() ?: 0) // Optional fourth part
    }

    // Parts compare as numbers and the first difference decides: "1.10.0" against "1.9.5" is
    // positive.
    return when {

        v1.first.first != v2.first.first -> v1.first.first.compareTo(v2.first.first) // major
        v1.first.second != v2.first.second -> v1.first.second.compareTo(v2.first.second) // minor
        v1.first.third != v2.first.third -> v1.first.third.compareTo(v2.first.third) // patch
        else -> v1.second.compareTo(v2.second) // fourth part
    }
}
