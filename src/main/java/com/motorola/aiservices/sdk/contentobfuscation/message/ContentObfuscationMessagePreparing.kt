package com.motorola.aiservices.sdk.contentobfuscation.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreas
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreasParams
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkClassification
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkPreDetection
import com.motorola.aiservices.sdk.contentobfuscation.connection.ContentObfuscationResponseHandler
import com.motorola.aiservices.sdk.contentobfuscation.connection.PreDetectionResponseHandler
import com.motorola.aiservices.sdk.contentobfuscation.connection.SensitiveAreasResponseHandler
import com.motorola.aiservices.sdk.contentobfuscation.connection.SocialNetworkClassificationResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

public class ContentObfuscationMessagePreparing {

  /**
   * The what codes 1 to 4 pick the operation, and each prepare method uses exactly one; the string
   * constants are the Bundle keys for its inputs.
   */
  private companion object {
    private const val CONTENT_IMAGE_KEY = "image"
    private const val CLASSIFICATION_KEY="classification"
    private const val PREDETECTION="predetection"
    private const val MSG_CONTENT_OBFUSCATION=1
    private const val MSG_CLASSIFY_SOCIAL_NETWORK = 2
    private const val MSG_PRE_DETECT_BOUNDING_BOXES  = 3
    private const val MSG_GET_SENSITIVEAREAS = 4

  }

  fun prepareContentObfuscationMessage(
    inputBitmap: Bitmap?,
    onResult: (obfuscatedImage: Bitmap?) -> Unit,
    onError: (ErrorInfo) -> Unit,
    context: Context
  ): Message {
    // Taken from Message's recycled pool with no target Handler; only the what code is set.
    val msg = Message.obtain(null, MSG_CONTENT_OBFUSCATION)
    // A null bitmap is stored as a null entry under the image key rather than left out.
    msg.data = bundleOf(CONTENT_IMAGE_KEY to inputBitmap)

    val responseHandler = ContentObfuscationResponseHandler(
      onResult=onResult,
      onError = onError,
      context = context
    )
    // A new handler per Message ties each reply to the callbacks of this request alone.
    msg.replyTo = Messenger(responseHandler)
    return msg
  }

  fun preparePreDetectMessage(inputBitmap: Bitmap?, onResult: (SocialNetworkPreDetection?) -> Unit, onError: (ErrorInfo)->Unit, context: Context): Message {

    val msg = Message.obtain(null, MSG_PRE_DETECT_BOUNDING_BOXES)
    msg.data = bundleOf(CONTENT_IMAGE_KEY to inputBitmap)

    val responseHandler = PreDetectionResponseHandler(
      onResult=onResult,
      onError = onError,
      context = context
    )

    msg.replyTo = Messenger(responseHandler)
    return msg
  }

  fun prepareSensitiveAreasMessage(content: SensitiveAreasParams, onResult: (SensitiveAreas?) -> Unit, onError: (ErrorInfo) -> Unit, context: Context): Message {

    val msg = Message.obtain(null, MSG_GET_SENSITIVEAREAS)
    // bundleOf throws IllegalArgumentException if classification or preDetection is a type a
    // Bundle cannot hold.
    msg.data = bundleOf(
      CONTENT_IMAGE_KEY to content.bitmap,
      CLASSIFICATION_KEY to content.classification,
      PREDETECTION to content.preDetection
    )

    val responseHandler = SensitiveAreasResponseHandler(
      onResult=onResult,
      onError = onError,
      context = context
    )

    msg.replyTo = Messenger(responseHandler)
    return msg
  }

  fun prepareSocialClassMessage(inputBitmap: Bitmap?, onResult: (SocialNetworkClassification?) -> Unit, onError: (ErrorInfo)->Unit, context: Context): Message {

    val msg = Message.obtain(null, MSG_CLASSIFY_SOCIAL_NETWORK)
    msg.data = bundleOf(CONTENT_IMAGE_KEY to inputBitmap)

    val responseHandler = SocialNetworkClassificationResponseHandler(
      onResult=onResult,
      onError = onError,
      context = context
    )

    msg.replyTo = Messenger(responseHandler)
    return msg
  }
}
