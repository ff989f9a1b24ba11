/*
 * Data class holding the two integers read from app-usage replies, with named constants:
 * PE_SUCCESS and PE_FAILED as 0 and 1, and PE_STATUS_ values 0 and 101 to 107.
 */
package com.motorola.aiservices.sdk.appusage.data

data class AppUsageStatus (
    val status: Int,
    val statusCode: Int
) {
    companion object {
        const val PE_SUCCESS = 0
        const val PE_FAILED = 1

        // Internal status info
        const val PE_STATUS_NONE = 0
        /**
         * The two groups share only the value 0.
         */
        const val PE_STATUS_PREDICT_OP_FAILED = 101
        const val PE_STATUS_TRAINING_NOT_COMPLETED = 102
        const val PE_STATUS_LOW_MEMORY = 103
        const val PE_STATUS_MANDATORY_PERMISSIONS_MISSING = 104
        const val PE_STATUS_OPTIONAL_PERMISSIONS_MISSING = 105
        const val PE_STATUS_NO_SUBSCRIPTION = 106
        const val PE_STATUS_ALREADY_SUBSCRIBED = 107
    }
}
