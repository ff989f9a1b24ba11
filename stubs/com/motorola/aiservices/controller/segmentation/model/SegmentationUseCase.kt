// Stand-in for the AI service app's shared segmentation class: the request code of each kind.
package com.motorola.aiservices.controller.segmentation.model

/** A kind of segmentation and the request code ([what]) that asks for it. */
enum class SegmentationUseCase(val what: Int) {
    SKY_SEGMENTATION(1),
    BACKGROUND_SEGMENTATION(2),
}
