// Stand-in for the AI service app's shared class: why a model cannot be used with this SDK.
package com.motorola.aiservices.compatibility.model

/** The installed service is at [serviceVersion], older than the [requiredVersion] this SDK needs. */
data class CompatibilityIssue(val serviceVersion: String, val requiredVersion: String)
