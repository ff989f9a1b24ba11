/*
 * Runs the image models, each bound with a callback whose replies land in results: bitmaps arrive
 * through received() as a size-and-pixels string, and other replies and errors arrive as they are.
 * answers() waits until the bind has reported CONNECTED, clears the list, sends the requests and
 * returns once the expected number of replies has arrived. Every assertion therefore compares
 * exact pixels of tiny images built by image(), with expected outputs that follow from each
 * input's colours or layout. The style transfer test also calls StyleTransferTransformation
 * directly, without the service.
 */
package com.motorola.aiservices.sdk

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.motorola.aiservices.controller.mltextrecog.model.text.MlTextBlock
import com.motorola.aiservices.controller.sketch.model.SketchParams
import com.motorola.aiservices.controller.sketch.model.SketchResult
import com.motorola.aiservices.controller.styletransferalt.model.DefinitionType
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.scene.SceneDetectionModel
import com.motorola.aiservices.sdk.scene.callback.SceneDetectionCallback
import com.motorola.aiservices.sdk.segmentation.SegmentationModel
import com.motorola.aiservices.sdk.segmentation.callback.SegmentationCallback
import com.motorola.aiservices.sdk.shadowremoval.ShadowRemovalModel
import com.motorola.aiservices.sdk.shadowremoval.callback.ShadowRemovalCallback
import com.motorola.aiservices.sdk.sketch.SketchModel
import com.motorola.aiservices.sdk.sketch.callback.SketchCallback
import com.motorola.aiservices.sdk.styletransfer.StyleTransferModel
import com.motorola.aiservices.sdk.styletransfer.StyleTransferTransformation
import com.motorola.aiservices.sdk.styletransfer.callback.StyleTransferCallback
import com.motorola.aiservices.sdk.styletransferalt.StyleTransferAltModel
import com.motorola.aiservices.sdk.styletransferalt.callback.StyleTransferAltCallback
import com.motorola.aiservices.sdk.superresolution.SuperResolutionModel
import com.motorola.aiservices.sdk.superresolution.callback.SuperResolutionCallback
import com.motorola.aiservices.sdk.textrecognition.TextRecognitionModel
import com.motorola.aiservices.sdk.textrecognition.callback.TextRecognitionCallback
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionLanguage
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionParams
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionResult
import com.motorola.aiservices.sdk.wrinkleremoval.WrinkleRemovalModel
import com.motorola.aiservices.sdk.wrinkleremoval.callback.WrinkleRemovalCallback
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/** The models that send an image and get an image, a label or text blocks back. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditModelsTest {
    /**
     * Lazy, so the device boots inside the first test that uses app.
     */
    private val app by lazy { Host.boot().also { Host.installAiServices() } }
    /**
     * Holds bind states and replies alike; answers() clears it after CONNECTED so that only
     * replies are counted.
     */
    private val results = mutableListOf<Any?>()
    private val bound = { state: AIConnectionState -> results += state }
    /**
     * A Bitmap is recorded as its size and hex pixels, so assertEquals checks content rather than
     * the object.
     */
    private val received = { result: Any? -> results += if (result is Bitmap) result.pixels() else result }

    /** Waits for the bind, runs [requests] and gives what the callback received for them. */
    private fun answers(count: Int = 1, requests: () -> Unit): List<Any?> {
        // Requests are sent only once the bind has reported CONNECTED.
        Host.awaitUntil { AIConnectionState.CONNECTED in results }
        results.clear()
        requests()
        Host.awaitUntil { results.size == count }
        // The list returned is results itself, so it must be read before another answers() call
        // clears it.
        return results
    }

    /**
     * Colours are given row by row and the height is their count over width, so image(2, a, b, c,
     * d) is 2 by 2 with a and b on top.
     */
    private fun image(width: Int, vararg colors: Int) =
        Bitmap.createBitmap(colors, width, colors.size / width, Bitmap.Config.ARGB_8888)

    /**
     * For example, a 1 by 1 red image gives "1x1 [ffff0000]".
     */
    private fun Bitmap.pixels() = "${width}x$height " +
        IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.map(Integer::toHexString)

    private fun grey(level: Int) = Color.rgb(level, level, level)

    @Test
    fun sceneIsNamedFromTheImageColours() {
        val model = SceneDetectionModel(app)
        model.bindToService(object : SceneDetectionCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onSceneDetectionResult(label: String?, confidence: Float?) = received("$label $confidence")
            override fun onSceneDetectionError(errorInfo: ErrorInfo?) = received(errorInfo)
        })
        // Two blue pixels are named sky with full confidence.
        assertEquals(listOf("sky 1.0"), answers { model.applySceneDetection(image(2, Color.BLUE, Color.BLUE)) })
    }

    @Test
    fun segmentationMasksTheSkyAndTheForeground() {
        val model = SegmentationModel(app)
        model.bindToService(object : SegmentationCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onSegmentationResult(result: Bitmap?) = received(result)
            override fun onSegmentationError(errorInfo: ErrorInfo) = received(errorInfo)
        })
        val sky = Color.rgb(100, 150, 230)
        val grass = Color.rgb(50, 160, 60)
        val white = Color.WHITE
        val masks = answers(2) {
            // The top row is sky blue and the bottom row grass, so the mask is white over the sky
            // and black below.
            model.applySkySegmentation(image(2, sky, sky, grass, grass))
            // A red pixel at the centre of a white 3 by 3 image is the only foreground, so only
            // the centre of the mask is white.
            model.applyBackgroundSegmentation(image(3, white, white, white, white, Color.RED, white, white, white, white))
        }
        val (w, b) = Color.WHITE to Color.BLACK
        assertEquals(listOf(image(2, w, w, b, b).pixels(), image(3, b, b, b, b, w, b, b, b, b).pixels()), masks)
    }

    @Test
    fun shadowRemovalLiftsTheShadedPart() {
        val model = ShadowRemovalModel(app)
        model.bindToService(object : ShadowRemovalCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onShadowRemovalResult(result: Bitmap?) = received(result)
            override fun onShadowRemovalError(errorInfo: ErrorInfo?) = received(errorInfo)
        })
        // Four grey pixels then four white: the reply lifts the first three to white.
        val (shade, w) = grey(128) to Color.WHITE
        // The shaded pixel next to the lit part keeps its grey: it has full light within reach.
        assertEquals(
            listOf(image(8, w, w, w, shade, w, w, w, w).pixels()),
            answers { model.applyShadowRemoval(image(8, shade, shade, shade, shade, w, w, w, w)) })
    }

    @Test
    fun sketchDrawsTheEdgesDark() {
        val model = SketchModel(app)
        model.bindToService(object : SketchCallback {
            override fun onSketchBindResult(state: AIConnectionState) = bound(state)
            override fun onSketchResult(result: SketchResult?) = received(result?.image)
            override fun onSketchError(errorInfo: ErrorInfo?) = received(errorInfo)
        })
        val (b, w) = Color.BLACK to Color.WHITE
        // Black, black, white, white: only the black pixel at the black-to-white edge stays dark,
        // and the flat black one turns white.
        assertEquals(listOf(image(4, w, b, w, w).pixels()), answers { model.applySketch(SketchParams(image(4, b, b, w, w))) })
    }

    @Test
    fun styleTransferPaintsTheContentInTheReferenceColour() {
        val model = StyleTransferModel(app)
        model.bindToService(object : StyleTransferCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onStyleTransferResult(result: Bitmap?) = received(result)
            override fun onStyleTransferError(errorInfo: ErrorInfo?) = received(errorInfo)
        })
        // The reference's mean colour is red 127.5, green 0, blue 127.5. White content takes that
        // colour as (127, 0, 127), black stays black, and mid grey gets about half of it, (63, 0,
        // 63).
        val styled = answers { model.applyStyleTransfer(image(3, Color.WHITE, Color.BLACK, grey(128)), image(2, Color.RED, Color.BLUE)) }
        assertEquals(listOf(image(3, Color.rgb(127, 0, 127), Color.BLACK, Color.rgb(63, 0, 63)).pixels()), styled)
        // The local blend of an original and its stylized image, weighted by the effect level.
        val blend = StyleTransferTransformation().getStyleWithEffect(image(1, grey(100)), image(1, grey(200)), 0.25f)
        assertEquals(image(1, grey(125)).pixels(), blend.pixels())
        // An effect level of 1.5 throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) {
            StyleTransferTransformation().getStyleWithEffect(blend, blend, 1.5f)
        }
    }

    @Test
    fun styleTransferAltAppliesEachEffectAtItsDefinition() {
        val model = StyleTransferAltModel(app)
        model.bindToService(object : StyleTransferAltCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onStyleTransferAltResult(result: Bitmap?) = received(result)
            override fun onStyleTransferAltError(errorInfo: ErrorInfo) = received(errorInfo)
        })
        val (light, dark) = grey(200) to grey(60)
        val styled = answers(2) {
            // Sepia at HIGH turns white into (255, 255, 238) and keeps the 1 by 1 size.
            model.applyAiSepia(image(1, Color.WHITE), DefinitionType.HIGH)
            // A 4 by 2 image, light on the left half and dark on the right, comes back 2 by 1: one
            // white pixel for the light half and one black for the dark.
            model.applyBwArt(image(4, light, light, dark, dark, light, light, dark, dark), DefinitionType.STANDARD)
        }
        assertEquals(listOf(image(1, Color.rgb(255, 255, 238)).pixels(), image(2, Color.WHITE, Color.BLACK).pixels()), styled)
    }

    @Test
    fun superResolutionDoublesTheImageAndRefusesAnOversizedOne() {
        val model = SuperResolutionModel(app)
        model.bindToService(object : SuperResolutionCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onSuperResolutionResult(result: Bitmap?) = received(result)
            override fun onSuperResolutionError(errorInfo: ErrorInfo?) = received(errorInfo)
        })
        val r = Color.RED
        val answers = answers(2) {
            // A 2 by 1 red image comes back 4 by 2, all red.
            model.applySuperResolution(image(2, r, r))
            // 2049 pixels wide, one past the 2048 limit named in the error message.
            model.applySuperResolution(Bitmap.createBitmap(2049, 1, Bitmap.Config.ARGB_8888))
        }
        assertEquals(
            listOf(image(4, r, r, r, r, r, r, r, r).pixels(), ErrorInfo(ErrorCode.INVALID_INPUT_PARAMS, "Image larger than 2048 pixels")),
            answers
        )
    }

    @Test
    fun textRecognitionFindsTheBlocksOfPrint() {
        val model = TextRecognitionModel(app)
        model.bindToService(object : TextRecognitionCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onTextRecognitionResult(result: TextRecognitionResult) = received(result)
            override fun onTextRecognitionError(errorInfo: ErrorInfo?) = received(errorInfo)
        })
        val (w, k) = Color.WHITE to Color.BLACK
        // Five columns and four rows: row 1 has ink at x 1 and 3, and row 3 has ink at x 2 to 4.
        val page = image(5, w, w, w, w, w, w, k, w, k, w, w, w, w, w, w, w, w, k, k, k)
        // Row 1's ink gives Rect(1, 1, 4, 2), spanning the one-pixel gap at x 2, and row 3's gives
        // Rect(2, 3, 5, 4); both blocks are tagged latin and the first result field is null.
        assertEquals(
            listOf(TextRecognitionResult(null, listOf(MlTextBlock(Rect(1, 1, 4, 2), "latin"), MlTextBlock(Rect(2, 3, 5, 4), "latin")))),
            answers { model.applyTextRecognition(TextRecognitionParams(page, 0, TextRecognitionLanguage.LATIN)) })
    }

    @Test
    fun wrinkleRemovalSmoothsCreasesAndKeepsEdges() {
        val model = WrinkleRemovalModel(app)
        model.bindToService(object : WrinkleRemovalCallback {
            override fun onBindResult(state: AIConnectionState) = bound(state)
            override fun onWrinkleRemovalResult(result: Bitmap?) = received(result)
            override fun onWrinkleRemovalError(errorInfo: ErrorInfo?) = received(errorInfo)
        })
        // The creased pair 200 and 170 is smoothed to their mean, 185, while the black pixel next
        // to it, an edge, is left as it is.
        assertEquals(
            listOf(image(3, grey(185), grey(185), Color.BLACK).pixels()),
            answers { model.applyWrinkleRemoval(image(3, grey(200), grey(170), Color.BLACK)) })
    }
}
