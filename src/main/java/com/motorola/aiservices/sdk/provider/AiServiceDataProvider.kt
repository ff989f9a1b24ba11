package com.motorola.aiservices.sdk.provider

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.motorola.aiservices.compatibility.CompatibilityChecker
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.ModelStatus
import com.motorola.aiservices.sdk.model.ModelVersion
import com.motorola.aiservices.sdk.model.UseCase
import java.io.IOException

/**
 * The [AiServiceDataProvider] for getting status and version values.
 * This provider interacts with a content provider and a compatibility checker
 * to retrieve model status and version information.
 *
 * @property context The application's context.
 * @throws PackageManager.NameNotFoundException If a required package is not found.
 */
class AiServiceDataProvider @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context
) {

    private val contentProvider = AiContentProvider(context)
    private val compatibilityChecker = CompatibilityChecker(context)

    /**
     * The method retrieves the model's availability status for given use case.
     * It checks service availability
     * before fetching data from the content provider.
     *
     * @param useCase which status should be revealed
     * @return The status of the model.
     * @throws IOException If any input-output exception is occurred.
     */
    @Throws(IOException::class)
    fun getModelStatus(useCase: UseCase): ModelStatus {
        // When the service is unavailable the content provider is not queried at all.
        val status = if (compatibilityChecker.isServiceAvailable(useCase)) {
            // The first row matching the use case wins; any duplicates are ignored.
            val status = contentProvider.readStatusList(useCase).find { modelStatus ->
                modelStatus.useCase == useCase
            }
            // A found status still passes through getModelFinalStatus. A missing row reports
            // Unavailable, not ServiceUnavailable.
            status?.let { compatibilityChecker.getModelFinalStatus(it) } ?:
                ModelStatus(useCase, AiStatus.Unavailable)
        } else {
            ModelStatus(useCase, AiStatus.ServiceUnavailable)
        }
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "getModelStatus=$status")
        }
        return status
    }

    /**
     * The method returns model version for the given use case.
     *
     * @param useCase which version should be revealed
     * @return The version of the model.
     */
    fun getModelVersion(useCase: UseCase): ModelVersion {
        // "unknown" is returned both when the service is unavailable and when no row matches, so
        // callers cannot tell these cases apart.
        return if (compatibilityChecker.isServiceAvailable(useCase)) {
            contentProvider.readVersionList(useCase).find { modelVersion ->
                modelVersion.useCase == useCase
            } ?: ModelVersion(useCase, "unknown")
        } else {
            ModelVersion(useCase, "unknown")
        }
    }

    companion object {
        const val AI_SERVICES_PACKAGE = "com.motorola.aiservices"
    }
}
