package com.motorola.aiservices.sdk.aizoom.data

/**
 * Enum representing the risk of the AiZoom artifact.
 */
enum class AiZoomArtifactRisk {
    LOW,
    MEDIUM,
    HIGH;

    companion object {
        /**
         * Converts a string to the corresponding AiZoomArtifactRisk enum value.
         *
         * @param s The string representation of the AiZoomArtifactRisk.
         * @return The corresponding AiZoomArtifactRisk enum value, or MEDIUM if not found.
         */
        fun fromString(s: String?): AiZoomArtifactRisk {
            // The match is an exact, case-sensitive comparison with the constant name. Null, blank
            // or unknown strings all yield MEDIUM.
            return entries.firstOrNull { it.name == s } ?: MEDIUM
        }
    }
}
