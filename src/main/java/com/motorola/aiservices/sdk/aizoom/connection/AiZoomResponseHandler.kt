/*
 * Decodes the AI zoom service's reply Bundle into a list of frame Uris and an artifact risk value,
 * and passes both to onResult. Errors go to onError.
 */
package com.motorola.aiservices.sdk.aizoom.connection

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.motorola.aiservices.sdk.aizoom.data.AiZoomArtifactRisk
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler
import java.util.ArrayList

class AiZoomResponseHandler(
    private val onResult: (ArrayList<Uri>, AiZoomArtifactRisk) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context,
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // A missing frames entry becomes an empty list instead of null, so onResult always
        // receives a list.
        val frames: ArrayList<Uri> =
            data.getParcelableArrayList(RESULT_FRAMES) ?: arrayListOf()
        // The risk string is passed on as read, possibly null, and fromString decides the
        // resulting value.
        val riskOfArtifacts: AiZoomArtifactRisk =
            AiZoomArtifactRisk.fromString(data.getString(RESULT_RISK))
        onResult.invoke(frames, riskOfArtifacts)
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError.invoke(errorInfo)
    }

    companion object {
        private const val RESULT_FRAMES: String = "frames"
        private const val RESULT_RISK: String = "risk_of_artifacts"
    }
}
