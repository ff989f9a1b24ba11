package com.motorola.aiservices.sdk.model;

import java.util.Locale;

/**
 * The AI service's use cases. Each one binds with the action
 * {@code com.motorola.aiservices.action.<NAME>} and appears in the service's provider rows under
 * the model name {@code <name>}, the constant's name in lower case.
 */
public enum UseCase {
    ADAPTIVE_BRIGHTNESS,
    ADAPTIVE_ICONS,
    AIR_GESTURES,
    AI_CROPPING,
    AI_SEPIA,
    AI_ZOOM,
    APP_RECOMMENDATION,
    APP_USAGE,
    BACKGROUND_SEGMENTATION,
    BLUR,
    BRIGHTNESS,
    BW_ART,
    BW_REGULAR,
    CARTOON_GAN,
    CONTENT_FILTER,
    CONTENT_OBFUSCATION,
    CONTEXT_ENGINE,
    DRAWING_CLASSIFICATION,
    EYEGLASS_DETECTION,
    FACE_DETECTION,
    FAKE_VOICE_DETECTION,
    FASHION_STYLE_TRANSFER,
    HANDWRITING_MATH,
    HAR,
    HAR_TRANSITION,
    ICON_GENERATOR,
    IMAGE_CAPTION,
    IMAGE_QUALITY,
    KEY_EXTRACTION,
    LANGUAGE_IDENTIFIER,
    LIVE_TRANSCRIPTION,
    MAGIC_TOUCH,
    OBJECT_DETECTION,
    OBJECT_EXTRACTION,
    OPTIMIZED_CHARGING,
    PEOPLE_NATURE_CLASSIFIER,
    PHISHING,
    SCENE_DETECTION,
    SHADOW_REMOVAL,
    SHAPE_RECOGNITION,
    SKETCH,
    SKY_SEGMENTATION,
    STYLE_TRANSFER,
    SUPER_RESOLUTION,
    TEXT_RECOGNITION,
    WHISPER,
    WRINKLE_REMOVAL;

    private static final String ACTION_PREFIX = "com.motorola.aiservices.action.";

    private final String intent = ACTION_PREFIX + name();
    private final String modelName = name().toLowerCase(Locale.ROOT);

    /** The bind intent action. */
    public String getIntent() {
        return intent;
    }

    /** The name in the provider's {@code model} column. */
    public String getModelName() {
        return modelName;
    }
}
