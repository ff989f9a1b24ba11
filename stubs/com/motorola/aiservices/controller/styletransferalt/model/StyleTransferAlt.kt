// Stand-in for the AI service app's shared classes of the black-and-white and sepia effects.
package com.motorola.aiservices.controller.styletransferalt.model

/** The output's definition: STANDARD is half the input's size, HIGH the input's size. */
enum class DefinitionType {
    STANDARD,
    HIGH,
}

/** An effect and the request code ([what]) that asks for it. */
enum class StyleTransferAltUseCase(val what: Int) {
    AI_SEPIA(1),
    BW_ART(2),
    BW_REGULAR(3),
}
