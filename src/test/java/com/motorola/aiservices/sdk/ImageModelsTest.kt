/*
 * Tests each image model end to end against the services that Host installs, under Robolectric
 * with native graphics so bitmaps hold real pixels. Each test builds a model on the lazily booted
 * app and binds it with a dynamic-proxy callback that appends every call and its arguments to the
 * shared `calls` list. It waits through `bound` until that binding reports CONNECTED, sends a
 * synthetic bitmap from `image`, then uses `result` to wait for the named callback before
 * asserting on pixels, boxes, labels or scores. Replies arrive asynchronously, so a request must
 * come after `bound` and every assertion after `result`. Tests that repeat a request on one model
 * clear `calls` first.
 */
package com.motorola.aiservices.sdk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.aicropping.model.AiCroppingParams
import com.motorola.aiservices.controller.aicropping.model.AiCroppingResult
import com.motorola.aiservices.controller.mediapipesegmenter.model.MediaPipeSegmenterParams
import com.motorola.aiservices.controller.mlfacedetection.model.MlFace
import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionParams
import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionResult
import com.motorola.aiservices.sdk.aicropping.AiCroppingModel
import com.motorola.aiservices.sdk.aizoom.AiZoomModel
import com.motorola.aiservices.sdk.aizoom.data.AiZoomArtifactRisk
import com.motorola.aiservices.sdk.aizoom.data.AiZoomFramesNumber
import com.motorola.aiservices.sdk.blur.BlurModel
import com.motorola.aiservices.sdk.brightness.BrightnessModel
import com.motorola.aiservices.sdk.cartoongan.CartoonGanModel
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.drawing.DrawingModel
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.eyeglassdetection.EyeglassDetectionModel
import com.motorola.aiservices.sdk.facedetection.FaceDetectionModel
import com.motorola.aiservices.sdk.facedetection.model.MlFaceDetectionResult
import com.motorola.aiservices.sdk.fashionstyletransfer.FashionStyleTransferModel
import com.motorola.aiservices.sdk.icongenerator.IconGeneratorModel
import com.motorola.aiservices.sdk.imagecaption.ImageCaptionModel
import com.motorola.aiservices.sdk.imagequality.ImageQualityModel
import com.motorola.aiservices.sdk.magictouch.MagicTouchModel
import com.motorola.aiservices.sdk.mediapipesegmenter.message.MediaPipeSegmenterMessagePreparing
import com.motorola.aiservices.sdk.objectdetection.ObjectDetectionModel
import com.motorola.aiservices.sdk.objectextraction.ObjectExtractionModel
import com.motorola.aiservices.sdk.peoplenatureclassifier.PeopleNatureClassifierModel
import host.Host
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * LazyApplication defers creating the application until `app` is first read. NATIVE graphics makes
 * getPixel return the colours that were actually drawn.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageModelsTest {
    /**
     * Boots the host on first access and installs the AI services right after, so every model in
     * one test shares one application and one service set.
     */
    private val app by lazy { Host.boot().also { Host.installAiServices() } }
    /**
     * Every call made on any recorder in this test, as method name plus arguments, in arrival
     * order. It is shared by all models of the test, so the helpers below always filter by name.
     */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** A model callback that records each call by name. */
    private inline fun <reified T> recorder(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to args.orEmpty().toList()
            // The proxy answers every method with null. That suits callbacks returning nothing,
            // but a method with a primitive return type would fail on unboxing.
            null
        } as T

    /** Runs [bind] and waits until that model reports CONNECTED. */
    private fun <M> M.bound(bind: M.() -> Unit): M = also {
        // Counts CONNECTED bind results across all models recorded so far, reading the state from
        // the first argument.
        fun connected() = calls.count { it.first.endsWith("BindResult") && it.second[0] == AIConnectionState.CONNECTED }
        // `calls` is shared, so a count is taken first; only a new CONNECTED ends the wait. For
        // example, the third model in a test starts at 2 and waits for 3.
        val before = connected()
        // Request methods are called on the returned model only after this wait, so they never
        // reach an unbound model.
        bind()
        Host.awaitUntil { connected() > before }
    }

    /** The arguments of the first call named [name], once it has come. */
    private fun result(name: String): List<Any?> {
        // Blocks until the named callback appears.
        Host.awaitUntil { calls.any { it.first == name } }
        // The earliest matching call wins, so a second reply with the same name is ignored unless
        // `calls` was cleared in between.
        return calls.first { it.first == name }.second
    }

    /**
     * Fills the background, then paints each rectangle with right and bottom exclusive, so Rect(4,
     * 4, 5, 5) paints only pixel (4, 4). Later parts overwrite earlier ones where they overlap.
     */
    private fun image(width: Int, height: Int, vararg parts: Pair<Rect, Int>, background: Int = Color.WHITE) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(background)
            for ((rect, color) in parts) for (x in rect.left until rect.right) for (y in rect.top until rect.bottom) setPixel(x, y, color)
        }

    /**
     * Casts a callback argument to Bitmap; any other reply type throws ClassCastException here.
     */
    private fun Any?.pixel(x: Int, y: Int) = (this as Bitmap).getPixel(x, y)

    @Test
    fun editsReturnImagesMadeFromTheInput() {
        // A single black pixel at the centre of a 9×9 white image: after blurring, the centre
        // becomes light grey and the corner stays white.
        BlurModel(app).bound { bindToService(recorder()) }.applyBlurEffect(image(9, 9, Rect(4, 4, 5, 5) to Color.BLACK), 1f)
        assertEquals(Color.rgb(226, 226, 226), result("onBlurResult")[0].pixel(4, 4))
        assertEquals(Color.WHITE, result("onBlurResult")[0].pixel(0, 0))

        // A uniform grey input, so checking any one pixel checks the whole result.
        BrightnessModel(app).bound { bindToService(recorder()) }
            .applyBrightnessEffect(image(2, 2, background = Color.rgb(100, 100, 100)), 2f, 1.5f)
        assertEquals(Color.rgb(108, 108, 108), result("onBrightnessResult")[0].pixel(1, 1))

        CartoonGanModel(app).bound { bindToService(recorder()) }.applyCartoonGan(image(2, 2, background = Color.rgb(10, 100, 200)))
        // Each expected channel (32, 96, 224) is a multiple of 32.
        assertEquals(Color.rgb(32, 96, 224), result("onCartoonGanResult")[0].pixel(0, 0))

        MagicTouchModel(app).bound { bindToService(recorder()) }
            .applyMagicTouch(image(8, 8, Rect(2, 2, 3, 3) to Color.BLACK), listOf(2f to 2f), 1f)
        assertEquals(Color.rgb(244, 244, 244), result("onMagicTouchResult")[0].pixel(2, 2))
        assertEquals(Color.WHITE, result("onMagicTouchResult")[0].pixel(6, 6))

        IconGeneratorModel(app).bound { bindToService(recorder()) }.applyIconGenerator("blue whale")
        // The input here is a text prompt, not a bitmap; only the top-left pixel of the icon is
        // checked.
        assertEquals(Color.BLUE, result("onIconGeneratorResult")[0].pixel(0, 0))
    }

    @Test
    fun aiZoomFramesZoomIntoTheCentreAndAiCroppingCropsAroundTheObject() {
        // An 8×8 image with a black 2×2 block at its centre.
        AiZoomModel(app).bound { bindToService(recorder()) }
            .applyAiZoom(image(8, 8, Rect(3, 3, 5, 5) to Color.BLACK), AiZoomFramesNumber.FRAMES_15)
        // Destructures the first two callback arguments: the frame list and the artifact risk.
        val (frames, risk) = result("onAiZoomResult")
        assertEquals(15, (frames as List<*>).size)
        assertEquals(AiZoomArtifactRisk.HIGH, risk)
        // Frames arrive as file Uris and are decoded from their paths. In the last frame, the
        // corner is still white and (4, 4), inside the centre block, is still black.
        val last = BitmapFactory.decodeFile((frames.last() as Uri).path)
        assertEquals(listOf(Color.WHITE, Color.BLACK), listOf(last.getPixel(0, 0), last.getPixel(4, 4)))

        // A 40×30 image with a black 8×8 square spanning 16..24 on both axes, with a requested
        // output size of 20×10.
        AiCroppingModel(app).bound { bindToService(recorder()) }.runAiCroppingPrediction(
            AiCroppingParams(image(40, 30, Rect(16, 16, 24, 24) to Color.BLACK), 20, 10, true, true, false, false)
        )
        val (boxes, crops) = result("onAiCroppingResult")
        // The first box is exactly the object. The second spans the full height and is 15 wide
        // (13..28). The third spans the full width and is 20 high (10..30), giving the 2:1 ratio
        // of the requested 20×10.
        assertEquals(
            listOf(AiCroppingResult(16, 16, 24, 24), AiCroppingResult(13, 0, 28, 30), AiCroppingResult(0, 10, 40, 30)), boxes
        )
        // The landscape crop, box (0, 10, 40, 30), is scaled by half to 20×10. The object moves to
        // x 8..12, y 3..7, so (10, 5) is black and (2, 2) is white.
        val landscape = (crops as Map<*, *>)[AiCroppingModel.TYPE_LANDSCAPE] as Bitmap
        assertEquals(listOf(20, 10, Color.WHITE, Color.BLACK), listOf(landscape.width, landscape.height, landscape.getPixel(2, 2), landscape.getPixel(10, 5)))
        // Only the landscape crop is returned as a bitmap.
        assertEquals(setOf(AiCroppingModel.TYPE_LANDSCAPE), crops.keys)
    }

    @Test
    fun detectorsFindTheForeground() {
        // The face box must equal the red block exactly.
        FaceDetectionModel(app).bound { bindToService(recorder()) }.applyFaceDetection(image(20, 20, Rect(5, 6, 10, 12) to Color.RED))
        assertEquals(MlFaceDetectionResult(listOf(MlFace(Rect(5, 6, 10, 12)))), result("onFaceDetectionResult")[0])

        ObjectDetectionModel(app).bound { bindToService(recorder()) }
            .applyObjectDetection(image(10, 10, Rect(1, 1, 3, 3) to Color.RED, Rect(5, 4, 8, 8) to Color.BLUE))
        assertEquals(listOf(Rect(1, 1, 3, 3), Rect(5, 4, 8, 8)), result("onObjectDetectionResult")[0])

        ObjectExtractionModel(app).bound { bindToService(recorder()) }
            .applyObjectExtraction(ObjectExtractionParams(image(10, 10, Rect(2, 3, 5, 7) to Color.RED, Rect(4, 3, 5, 4) to Color.WHITE)))
        val extracted = (result("onObjectExtractionResult")[0] as ObjectExtractionResult).image
        assertEquals(listOf(3, 4, Color.RED, Color.TRANSPARENT), listOf(extracted.width, extracted.height, extracted.getPixel(0, 0), extracted.getPixel(2, 0)))

        // A black band over the left half of the width, rows 2..4; the expected score is 0.5.
        EyeglassDetectionModel(app).bound { bindToService(recorder()) }.applyEyeglassDetection(image(8, 8, Rect(0, 2, 4, 4) to Color.BLACK))
        assertEquals(0.5f, result("onEyeglassDetectionResult")[0])
    }

    @Test
    fun classifiersScoreAndLabelTheInput() {
        // A 20×20 image with a two-row black band across the full width.
        DrawingModel(app).bound { bindToService(recorder()) }.applyDrawClassification(image(20, 20, Rect(0, 9, 20, 11) to Color.BLACK))
        assertEquals("horizontal line", result("onDrawingClassificationResult")[0])

        PeopleNatureClassifierModel(app).bound { bindToService(recorder()) }
            .applyPeopleNatureClassifier(image(4, 4, Rect(0, 3, 4, 4) to Color.RED, background = Color.GREEN))
        assertEquals(listOf("nature", 0.75f), result("onPeopleNatureClassifierResult"))

        ImageQualityModel(app).bound { bindToService(recorder()) }.performImageQualityScore(image(4, 4, Rect(0, 0, 2, 4) to Color.BLACK))
        // The left half is black; the score is compared within 1e-6.
        assertEquals(1 / 3f, result("onImageQualityResult")[0] as Float, 1e-6f)
    }

    @Test
    fun captionFallsBackWhenTranslationFailsElseIsTranslatedWithKeywords() {
        val model = ImageCaptionModel(app).bound { bindToService(recorder()) }
        val picture = image(20, 20, Rect(5, 5, 15, 15) to Color.RED)
        model.applyImageCaption(picture)
        // Before any language is set, the caption is plain and the keyword list is empty.
        assertEquals(listOf("a red square on a white background", emptyList<String>()), result("onImageCaptionResult"))
        // Clearing makes `result` find the second caption instead of the first.
        calls.clear()
        // After "es" is set, the caption gains the "(es) " prefix and keywords are returned.
        model.applySetLanguage("es")
        model.applyImageCaption(picture)
        assertEquals(
            listOf("(es) a red square on a white background", listOf("red", "square", "white", "background")),
            result("onImageCaptionResult")
        )
    }

    @Test
    fun fashionStyleTransferFindsPatchesRestylesAndRunsAllWithProgress() {
        val model = FashionStyleTransferModel(app).bound { bindToService(recorder()) }
        // The quadrants are white (background), green, blue and red in reading order. The second
        // callback argument must list their colours in that order.
        model.findPatches(image(4, 4, Rect(2, 0, 4, 2) to Color.GREEN, Rect(0, 2, 2, 4) to Color.BLUE, Rect(2, 2, 4, 4) to Color.RED))
        assertEquals(listOf(Color.WHITE, Color.GREEN, Color.BLUE, Color.RED), result("onFindPatchesResult")[1])
        val garment = image(4, 4, Rect(1, 1, 3, 3) to Color.BLACK)
        // The garment is a black 2×2 square at the centre of a white 4×4 image, restyled with a
        // three-colour palette.
        model.approachGenerative(garment, mutableListOf(Color.RED, Color.GREEN, Color.BLUE))
        val generated = result("onApproachGenerativeResult")[0]
        // The background pixel stays white while two pixels inside the square take palette
        // colours.
        assertEquals(listOf(Color.WHITE, Color.GREEN, Color.BLUE), listOf(generated.pixel(0, 0), generated.pixel(1, 1), generated.pixel(1, 2)))
        model.approachOpenCV(image(2, 2, background = Color.RED))
        assertEquals(Color.rgb(76, 76, 76), result("onApproachOpenCVResult")[0].pixel(0, 0))
        model.approachOilPainting(image(2, 2, background = Color.RED))
        assertEquals(Color.rgb(224, 32, 32), result("onApproachOilPaintingResult")[0].pixel(0, 0))

        // Clearing leaves only the run-all traffic, so the next checks compare the whole list.
        calls.clear()
        model.runAll(garment)
        Host.awaitUntil { calls.any { it.first == "onRunAllResult" } }
        // Everything before the final result is exactly two progress updates, 50 then 100.
        assertEquals(listOf("onProgressUpdated" to listOf(50), "onProgressUpdated" to listOf(100)), calls.dropLast(1))
        assertEquals(2, (calls.last().second[0] as List<*>).size)
        // A plain white image has no garment. No error was recorded since the clear, so `result`
        // finds this one.
        model.runAll(image(4, 4))
        assertEquals(
            ErrorInfo(ErrorCode.EXECUTION_FAILED, "Couldn't generate images based on the input."), result("onFashionStyleTransferError")[0]
        )
    }

    @Test
    fun errorRepliesReachEachModelsErrorCallback() {
        // A 1×1 image, sent as input to every model below.
        val tiny = image(1, 1)
        AiCroppingModel(app).bound { bindToService(recorder()) }.runAiCroppingPrediction(AiCroppingParams(tiny, 4, 3, true, false, false, false))
        AiZoomModel(app).bound { bindToService(recorder()) }.applyAiZoom(tiny, AiZoomFramesNumber.FRAMES_15)
        BlurModel(app).bound { bindToService(recorder()) }.applyBlurEffect(tiny, 1f)
        BrightnessModel(app).bound { bindToService(recorder()) }.applyBrightnessEffect(tiny, 1f, 1f)
        CartoonGanModel(app).bound { bindToService(recorder()) }.applyCartoonGan(tiny)
        DrawingModel(app).bound { bindToService(recorder()) }.applyDrawClassification(tiny)
        EyeglassDetectionModel(app).bound { bindToService(recorder()) }.applyEyeglassDetection(tiny)
        FaceDetectionModel(app).bound { bindToService(recorder()) }.applyFaceDetection(tiny)
        FashionStyleTransferModel(app).bound { bindToService(recorder()) }.runAll(tiny)
        // The icon generator takes a blank prompt instead of an image.
        IconGeneratorModel(app).bound { bindToService(recorder()) }.applyIconGenerator(" ")
        ImageCaptionModel(app).bound { bindToService(recorder()) }.applyImageCaption(tiny)
        ImageQualityModel(app).bound { bindToService(recorder()) }.performImageQualityScore(tiny)
        MagicTouchModel(app).bound { bindToService(recorder()) }.applyMagicTouch(tiny, listOf(0f to 0f))
        ObjectDetectionModel(app).bound { bindToService(recorder()) }.applyObjectDetection(tiny)
        ObjectExtractionModel(app).bound { bindToService(recorder()) }.applyObjectExtraction(ObjectExtractionParams(tiny))
        PeopleNatureClassifierModel(app).bound { bindToService(recorder()) }.applyPeopleNatureClassifier(tiny)
        // All bindings were awaited before their requests, so the 16 error replies can arrive in
        // any order; the wait is only for their count.
        Host.awaitUntil { calls.count { it.first.endsWith("Error") } == 16 }
        // Keyed by callback name; if a model reported twice and another not at all, a key would be
        // missing and the assertion fails.
        val errors = calls.filter { it.first.endsWith("Error") }.associate { it.first to (it.second[0] as ErrorInfo).errorCode }
        // Every model answers INVALID_INPUT_PARAMS except drawing, which answers EXECUTION_FAILED.
        assertEquals(
            listOf(
                "onAiCroppingError", "onAiZoomError", "onBlurError", "onBrightnessError", "onCartoonGanError", "onDrawingError",
                "onEyeglassDetectionError", "onFaceDetectionError", "onFashionStyleTransferError", "onIconGeneratorError",
                "onImageCaptionError", "onImageQualityError", "onMagicTouchError", "onObjectDetectionError",
                "onObjectExtractionError", "onPeopleNatureClassifierError",
            ).associateWith { if (it == "onDrawingError") ErrorCode.EXECUTION_FAILED else ErrorCode.INVALID_INPUT_PARAMS },
            errors
        )
    }

    @Test
    fun mediaPipeSegmenterRepliesBecomeARectOrAnError() {
        // One list receives both the result and the error callbacks, so their order is checked
        // too.
        val results = mutableListOf<Any?>()
        // No service is bound; the test plays the service by sending replies to the request's
        // replyTo.
        val request = MediaPipeSegmenterMessagePreparing()
            .prepareMediaPipeMessage(MediaPipeSegmenterParams(), { results += it }, { results += it }, app)
        val box = bundleOf("result_left" to 1, "result_top" to 2, "result_right" to 3, "result_bottom" to 4)
        // A reply with what 1 carries the box fields and must become Rect(1, 2, 3, 4).
        request.replyTo.send(Message.obtain(null, 1).apply { data = box })
        // A reply with what -1 carries an error; code 20 is expected to map to
        // MODEL_INTERNAL_ERROR.
        request.replyTo.send(Message.obtain(null, -1).apply { data = bundleOf("error_code" to 20, "error_message" to "failed") })
        // Replies are handled on the main looper; idling runs both before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Rect(1, 2, 3, 4), ErrorInfo(ErrorCode.MODEL_INTERNAL_ERROR, "failed")), results)
    }
}
