package com.motorola.aiservices.sdk.facedetection.model

import com.motorola.aiservices.controller.mlfacedetection.model.MlFace

/**
 * ML face detection result
 * */
data class MlFaceDetectionResult(
    val faces: List<MlFace>?
)
