package app.usage.prediction

/** A predicted package and its score for the platform. */
data class PackageScore(val packageName: String, val score: Int)
