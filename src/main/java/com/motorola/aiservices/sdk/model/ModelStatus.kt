package com.motorola.aiservices.sdk.model

/**
 * POJO data class representing AI model status
 *
 * @see [AiStatus]
 */
data class ModelStatus(
    val useCase: UseCase,
    val status: AiStatus
)
