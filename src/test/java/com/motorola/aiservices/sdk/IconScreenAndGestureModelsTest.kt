package com.motorola.aiservices.sdk

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreas
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreasParams
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkClassification
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkPreDetection
import com.motorola.aiservices.sdk.adaptiveicons.AdaptiveIconsModel
import com.motorola.aiservices.sdk.adaptiveicons.callback.AdaptiveIconsCallback
import com.motorola.aiservices.sdk.airgestures.AirGesturesModel
import com.motorola.aiservices.sdk.airgestures.callback.AirGesturesCallback
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.contentobfuscation.ContentObfuscationModel
import com.motorola.aiservices.sdk.contentobfuscation.callback.ContentObfuscationCallback
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The image and gesture models against the AI service stand-in: results computed from the input, and error replies. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class IconScreenAndGestureModelsTest : ModelReplies() {
    private val app by lazy { Host.boot().also { Host.installAiServices() } }

    @Test
    fun adaptiveIconsRoundsTheIcon() {
        val model = AdaptiveIconsModel(app)
        model.bindToService(object : AdaptiveIconsCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            override fun onAdaptiveIconsResult(result: Bitmap?) { log += result }
            override fun onAdaptiveIconsError(errorInfo: ErrorInfo) = error(errorInfo)
        })
        // A solid 10 by 10 red icon, so any transparent pixel in the reply comes from the
        // rounding.
        val icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val results = results(2) {
            model.applyAdaptiveIcons(icon, 1f)
            // A scale of 2 is refused, while 1 is accepted.
            model.applyAdaptiveIcons(icon, 2f)
        }
        val circle = results[0] as Bitmap
        // The corner at (0, 0) is cleared and the centre at (5, 5) keeps its red, as a circle cut
        // from the square would.
        assertEquals(listOf(Color.TRANSPARENT, Color.RED), listOf(circle.getPixel(0, 0), circle.getPixel(5, 5)))
        assertEquals("error INVALID_INPUT_PARAMS", results[1])
    }

    @Test
    fun contentObfuscationFindsAndHidesTheScreenshotsContent() {
        val model = ContentObfuscationModel(app)
        model.bindToService(object : ContentObfuscationCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            override fun onContentObfuscationResult(obfuscatedImage: Bitmap?) { log += obfuscatedImage }
            override fun onDetectSocialNetworkResult(classification: SocialNetworkClassification?) { log += classification }
            override fun onPreDetectBoundingBoxesResult(preDetection: SocialNetworkPreDetection?) { log += preDetection }
            override fun onGetSensitiveAreasResult(sensitiveAreas: SensitiveAreas?) { log += sensitiveAreas }
            override fun onContentObfuscationError(errorInfo: ErrorInfo) = error(errorInfo)
        })
        // A white screen under a blue top bar, with a black-and-red icon and a line of two words.
        val screen = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Fills the half-open box, with the right and bottom edges excluded, so Rect(0, 0, 60, 4)
        // colours exactly the top four rows.
        fun fill(box: Rect, colour: Int) = (box.left until box.right).forEach { x -> (box.top until box.bottom).forEach { screen.setPixel(x, it, colour) } }
        val bar = Rect(0, 0, 60, 4)
        // The icon is 10 by 10; the fill below turns its lower half, rows 20 to 24, from black to
        // red.
        val icon = Rect(5, 15, 15, 25)
        // Two 16 by 5 words with a 4 pixel gap between them.
        val words = listOf(Rect(20, 30, 36, 35), Rect(40, 30, 56, 35))
        fill(bar, 0xFF1877F2.toInt())
        fill(icon, Color.BLACK)
        fill(Rect(5, 20, 15, 25), Color.RED)
        words.forEach { fill(it, Color.BLACK) }
        val results = results(5) {
            model.classifySocialNetwork(screen)
            model.preDetectBoundingBoxes(screen)
            model.getSensitiveAreas(SensitiveAreasParams(screen))
            model.applyContentObfuscation(screen)
            model.getSensitiveAreas(SensitiveAreasParams(null))
        }
        assertEquals(SocialNetworkClassification(true, "Facebook"), results[0])
        // Pre-detection reports every drawn element as its own box: the bar, the icon and each
        // word.
        assertEquals(SocialNetworkPreDetection(true, listOf(bar, icon) + words), results[1])
        // The two words come back merged into one box from x 20 to 56 in the second and third
        // lists and kept apart in the fourth; the first list holds only the icon.
        assertEquals(SensitiveAreas(listOf(icon), listOf(bar, Rect(20, 30, 56, 35)), listOf(icon, bar, Rect(20, 30, 56, 35)), listOf(bar) + words), results[2])
        // The icon's box is filled with its mean colour.
        assertEquals(Color.rgb(127, 0, 0), (results[3] as Bitmap).getPixel(10, 16))
        assertEquals("error INVALID_INPUT_PARAMS", results[4])
    }

    @Test
    fun airGesturesTellsTheSwipe() {
        val model = AirGesturesModel(app)
        model.bindToService(object : AirGesturesCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            override fun onAirGesturesResult(gesture: Int) { log += gesture }
            override fun onAirGesturesError(errorInfo: ErrorInfo?) = error(errorInfo)
        })
        // Three points moving 60 to the right and 10 down, so the motion is mostly horizontal.
        val swipe = listOf(listOf(0, 0), listOf(30, 5), listOf(60, 10))
        val results = results(2) {
            model.applyAirGestures(ArrayList(swipe.map { ArrayList(it) }))
            // A single point gives no motion and is refused.
            model.applyAirGestures(arrayListOf(arrayListOf(0, 0)))
        }
        // 2: a swipe to the right.
        assertEquals(listOf(2, "error INVALID_INPUT_PARAMS"), results)
    }
}
