package com.motorola.aiservices.sdk.contentobfuscation.callback

import android.graphics.Bitmap
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreas
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkClassification
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkPreDetection
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/**
 * Receives the connection state and the results of
 * [com.motorola.aiservices.sdk.contentobfuscation.ContentObfuscationModel]; each result is null
 * when the reply lacks it.
 */
interface ContentObfuscationCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    fun onContentObfuscationResult(obfuscatedImage: Bitmap?)

    fun onDetectSocialNetworkResult(classification: SocialNetworkClassification?)

    fun onPreDetectBoundingBoxesResult(preDetection: SocialNetworkPreDetection?)

    fun onGetSensitiveAreasResult(sensitiveAreas: SensitiveAreas?)

    /** The error of any of the four requests. */
    fun onContentObfuscationError(errorInfo: ErrorInfo)
}
