package com.motorola.aiservices.sdk.model

import com.motorola.aiservices.compatibility.model.CompatibilityIssue

/**
 * AI model status
 */
sealed class AiStatus {
    /**
     * Model is available
     *
     * See [ModelStatus] for details
     */
    object Available : AiStatus()

    /**
     * Model is being downloaded
     */
    object Downloading : AiStatus()

    /**
     * Model is not available
     */
    object Unavailable : AiStatus()

    /**
     * Currently unknown
     */
    object Unknown: AiStatus()

    /**
     * Model is not installed
     */
    object Uninstalled: AiStatus()

    /**
     * Use case is not compatible, [issue] tells why
     *
     * See [ModelStatus] for details
     */
    data class Incompatible(val issue: CompatibilityIssue): AiStatus()

    /**
     * Service is currently not operable
     */
    object ServiceUnavailable: AiStatus()
}
