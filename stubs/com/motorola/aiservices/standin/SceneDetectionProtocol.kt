// Stand-in for the AI service app's scene detector: answers SceneDetectionModel's requests from
// the colours of the image tensor it is sent.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import android.os.SharedMemory
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import java.nio.ByteOrder

/**
 * Reads the 224x224 RGB float tensor (values -1 to 1) and names the scene from its mean colour:
 * "night" when dark, "indoor" when grey, else "sky", "nature" or "sunset" after the strongest
 * channel, with that channel's share as the confidence.
 */
class SceneDetectionProtocol : Protocol {
    override val useCases = setOf(UseCase.SCENE_DETECTION)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        val image = request.data.getParcelable<SharedMemory>("image")
        if (image == null) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No image tensor")
            return true
        }
        val tensor = image.mapReadOnly().order(ByteOrder.nativeOrder()).asFloatBuffer()
        val mean = FloatArray(3)
        for (i in 0 until tensor.limit()) mean[i % 3] += (tensor[i] + 1) / 2 * 3 / tensor.limit()
        val brightness = mean.average().toFloat()
        val strongest = mean.indices.maxBy { mean[it] }
        val (label, confidence) = when {
            brightness < DARK -> "night" to 1 - brightness / DARK
            mean.max() - mean.min() < GREY -> "indoor" to 1 - (mean.max() - mean.min()) / GREY
            else -> listOf("sunset", "nature", "sky")[strongest] to mean[strongest] / mean.sum()
        }
        replySuccess(request, bundleOf("result" to label, "confidence" to confidence))
        return true
    }

    private companion object {
        const val DARK = 0.25f
        const val GREY = 0.1f
    }
}
