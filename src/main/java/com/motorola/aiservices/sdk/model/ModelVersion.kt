package com.motorola.aiservices.sdk.model

/**
 * POJO data class representing AI model version
 */
data class ModelVersion(
    val useCase: UseCase,
    val version: String
)
