/*
 * Holds the status and status code that the response handlers read from a reply bundle. The
 * companion constants give named values for those two fields.
 */
package com.motorola.aiservices.sdk.optimizedcharging.data

data class PEStatus(val status: Int, val statusCode: Int) {
    companion object {

        const val PE_STATUS_NONE = 0x0
        /**
         * Success and "none" share the value 0, so a zero status stands for both.
         */
        const val PE_SUCCESS = PE_STATUS_NONE

        const val PE_FAILED = 0x1

        const val PE_STATUS_PREDICTION_ALREADY_ENABLED = 0x65
        const val PE_STATUS_ENABLE_PREDICTION_FAILED = 0x66
        const val PE_STATUS_PREDICTION_NOT_ENABLED = 0x67
        const val PE_STATUS_INPUT_ARGS_NOT_VALID = 0x68
        const val PE_STATUS_PREDICT_OP_FAILED = 0x69
        const val PE_STATUS_INTERNAL_FAILURE = 0x6a
        const val PE_STATUS_TRAINING_NOT_COMPLETED = 0x6b
        const val PE_STATUS_REQUIRED_MANDATORY_PERMISSION = 0x70
    }
}
