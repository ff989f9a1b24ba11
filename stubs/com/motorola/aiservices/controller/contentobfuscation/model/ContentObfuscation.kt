// Stand-in for the AI service app's shared classes of content obfuscation: what a screenshot
// shows of a social network, and where its sensitive areas are.
package com.motorola.aiservices.controller.contentobfuscation.model

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Whether the image is from a supported social network, and which. */
@Parcelize
data class SocialNetworkClassification(val isSupported: Boolean, val socialNetworkName: String?) : Parcelable

/** The boxes of content found on the image. */
@Parcelize
data class SocialNetworkPreDetection(val boundingBoxesFound: Boolean, val yoloDetections: List<Rect>) : Parcelable

/** The areas to hide: icons, texts, both, and the texts' single words. */
@Parcelize
data class SensitiveAreas(
    val sensitiveIcons: List<Rect>,
    val sensitiveTexts: List<Rect>,
    val sensitiveIconsAndTexts: List<Rect>,
    val wordBoundingBoxes: List<Rect>,
) : Parcelable

/** A sensitive-areas request: the image, with what is already known of it. */
@Parcelize
data class SensitiveAreasParams(
    val bitmap: Bitmap?,
    val classification: SocialNetworkClassification? = null,
    val preDetection: SocialNetworkPreDetection? = null,
) : Parcelable

/** The service's answer; each request fills its own part. */
@Parcelize
data class ContentObfuscationResult(
    val bitmap: Bitmap? = null,
    val networkClassification: SocialNetworkClassification? = null,
    val networkPreDetection: SocialNetworkPreDetection? = null,
    val senstiveAreas: SensitiveAreas? = null,
) : Parcelable
