/*
 * Maps integer codes received from SDK models to named errors, spaced in steps of ten.
 */
package com.motorola.aiservices.sdk.errorhandling

/**
 * Possible errors that can be received from SDK models.
 */
enum class ErrorCode(val code: Int) {
    INVALID_INPUT_PARAMS(10),
    MODEL_INTERNAL_ERROR(20),
    OUT_OF_MEMORY(30),
    EXECUTION_FAILED(40),
    URI_NOT_FUNCTIONAL(50),
    SERVICE_NOT_AVAILABLE(60),
    TOO_MANY_REQUESTS(70),
    UNKNOWN_ERROR(80),
    BAD_PARCELABLE_EXCEPTION(90),
    AI_TRAINING_EXCEPTION(100),
    AI_RESET_EXCEPTION(110),
    SERVICE_KILLED(120),
    AI_SERVICE_BUSY(130);

    companion object {
        /**
         * Searches every constant; an unlisted value such as 15 falls back to UNKNOWN_ERROR, the
         * same result as its own code 80.
         */
        fun getByValue(value: Int): ErrorCode {
            return ErrorCode.values()
                .find { it.code == value }
                ?: UNKNOWN_ERROR
        }
    }
}
