package com.motorola.aiservices.sdk.aizoom.data

/**
 * Enum representing the number of frames that AiZoom can take.
 */
enum class AiZoomFramesNumber(val number: Int) {
    FRAMES_15(number = 15),
    FRAMES_30(number = 30),
    FRAMES_45(number = 45),
    FRAMES_60(number = 60),
    FRAMES_75(number = 75);

    companion object {
        /**
         * Converts an integer to the corresponding AiZoomFramesNumber enum value.
         *
         * @param value The integer representation of the frames number.
         * @return The corresponding AiZoomFramesNumber enum value, or FRAMES_45 if not found.
         */
        fun fromInt(value: Int): AiZoomFramesNumber {
            // Only the exact values 15, 30, 45, 60 and 75 match. Any other value, such as 0 or 20,
            // falls back to FRAMES_45.
            return entries.firstOrNull { it.number == value } ?: FRAMES_45
        }
    }
}
