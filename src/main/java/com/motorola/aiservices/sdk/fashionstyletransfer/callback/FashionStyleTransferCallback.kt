/*
 * Listener for fashion style transfer clients: the bind state, patch search, three single-image
 * approaches, run-all output, progress and errors each get a method.
 */
package com.motorola.aiservices.sdk.fashionstyletransfer.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.fashionstyletransfer.FashionStyleTransferModel]. */
interface FashionStyleTransferCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * Both lists may be null, and so may each color entry.
     */
    fun onFindPatchesResult(matList: List<Bitmap>?, colorList: List<Int?>?)

    fun onApproachGenerativeResult(mat: Bitmap?)

    fun onApproachOilPaintingResult(mat: Bitmap?)

    fun onApproachOpenCVResult(mat: Bitmap?)

    fun onProgressUpdated(progress: Int?)

    /**
     * The run-all list is non-null, unlike the single-approach images.
     */
    fun onRunAllResult(matList: List<Bitmap>)

    fun onFashionStyleTransferError(errorInfo: ErrorInfo)
}
