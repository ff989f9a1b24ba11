package com.motorola.aiservices.sdk.shaperecognition.mapper

import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionType

internal class ShapeRecognitionTypeMapper {

    /** The type whose ordinal the service sent; an unknown value gives UNKNOWN. */
    fun toEnum(type: Int): ShapeRecognitionType =
        ShapeRecognitionType.values().getOrElse(type) { ShapeRecognitionType.UNKNOWN }
}
