// Stand-in for the AI service app's shared compatibility checker, used by the SDK's data provider.
package com.motorola.aiservices.compatibility

import android.content.Context
import android.content.Intent
import com.motorola.aiservices.compatibility.model.CompatibilityIssue
import com.motorola.aiservices.sdk.core.extensions.compareVersions
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.ModelStatus
import com.motorola.aiservices.sdk.model.UseCase

/** Tells whether the installed AI service can serve a use case, and for this SDK's version. */
class CompatibilityChecker(private val context: Context) {

    /** True when the AI service app has a service for the use case's bind action. */
    fun isServiceAvailable(useCase: UseCase): Boolean =
        context.packageManager.queryIntentServices(Intent(useCase.intent).setPackage(AI_SERVICES), 0)
            .isNotEmpty()

    /** An available model turns [AiStatus.Incompatible] when the service is older than the SDK. */
    fun getModelFinalStatus(modelStatus: ModelStatus): ModelStatus {
        val serviceVersion = context.packageManager.getPackageInfo(AI_SERVICES, 0).versionName ?: ""
        return if (modelStatus.status == AiStatus.Available && compareVersions(serviceVersion, SDK_VERSION) < 0) {
            modelStatus.copy(status = AiStatus.Incompatible(CompatibilityIssue(serviceVersion, SDK_VERSION)))
        } else modelStatus
    }

    private companion object {
        const val AI_SERVICES = "com.motorola.aiservices"
        const val SDK_VERSION = "1.1.79.2"
    }
}
