/*
 * Covers three custom views with native graphics. The top banner's button bar switches between a
 * row and a stack according to measured width. The collapsing toolbar keeps hearing its app bar
 * after the app bar is detached and reattached. The Lottie view recolours named layers from its
 * dynamicColors attribute. Each test boots the host and applies AppTheme to a plain Activity, so
 * the views resolve their styled resources.
 */
package com.motorola.appforecast.ui.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.airbnb.lottie.LottieCompositionFactory
import com.google.android.material.appbar.AppBarLayout
import com.motorola.appforecast.R
import com.motorola.settings.widget.MotoButtonBarLayout
import com.motorola.settingslib.collapsingtoolbar.MotoCollapsingToolbarLayout
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {
    private fun activity(): Activity {
        Host.boot()
        return Robolectric.buildActivity(Activity::class.java).setup().get()
            .apply { setTheme(R.style.AppTheme) }
    }

    /** The banner's button bar, measured at [widthPx] with [label] on two buttons. */
    private fun barOrientation(widthPx: Int, label: String, banner: ViewTopBanner = ViewTopBanner(activity())): Int {
        // The OK label stays fixed and only the positive label and width vary. The default
        // argument builds a fresh banner each time, while passing one in lets a test measure the
        // same bar again.
        banner.setNegativeButtonText(R.string.string_ok)
        banner.getPositiveButton().text = label
        // Exact width and unbounded height leave the width as the only constraint on whether the
        // buttons fit in a row.
        banner.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return (banner.getPositiveButton().parent as MotoButtonBarLayout).orientation
    }

    @Test
    fun buttonBarStacksWhenItsButtonsDoNotFit() {
        assertEquals(LinearLayout.HORIZONTAL, barOrientation(1000, "Allow"))
        val banner = ViewTopBanner(activity())
        // At 300 px the long label cannot share a row with OK, so the bar stacks; measured again
        // at 1000 px, it returns to a row.
        assertEquals(LinearLayout.VERTICAL, barOrientation(300, "Allow usage access for adaptive performance", banner))
        // Measured wider again, as after a rotation, the same bar goes back to a row.
        assertEquals(LinearLayout.HORIZONTAL, barOrientation(1000, "Allow usage access for adaptive performance", banner))
    }

    @Test
    fun collapsingToolbarHearsItsAppBarAfterBeingAttachedAgain() {
        val activity = activity()
        activity.setContentView(R.layout.settingslib_collapsing_base)
        val appBar = activity.findViewById<AppBarLayout>(R.id.app_bar)
        var collapsed = 0
        (activity.findViewById<View>(R.id.action_bar).parent as MotoCollapsingToolbarLayout).setOnCollapse { collapsed++ }
        // Taken off the window and put back, as a fragment's view is.
        val coordinator = appBar.parent as ViewGroup
        // Removing the app bar and adding it back at index 0 detaches and reattaches it, after
        // which the collapse callback must still fire exactly once.
        coordinator.removeView(appBar)
        coordinator.addView(appBar, 0)
        appBar.setExpanded(false, false)
        // The looper is advanced so any posted offset dispatch runs before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1, collapsed)
    }

    @Test
    fun lottieLayersTakeTheColoursOfItsAttribute() {
        val activity = activity()
        // The attribute holds semicolon-separated layer rules: "left" takes a literal red fill and
        // "right" takes the enable_animations colour resource.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.dynamicColors, "left:fill:#ff0000;right:enable_animations").build()
        val view = MotoLottieAnimationView(activity, attrs)
        activity.setContentView(FrameLayout(activity).apply { addView(view, LayoutParams(100, 100)) })
        view.setComposition(LottieCompositionFactory.fromJsonStringSync(COMPOSITION, null).value!!)
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Pixel 25,50 sits at the centre of the left rectangle and 75,50 at the centre of the
        // right one, so each sample shows one layer's fill replacing the composition's blue.
        assertEquals(Color.RED, bitmap.getPixel(25, 50))
        assertEquals(activity.getColor(R.color.enable_animations), bitmap.getPixel(75, 50))
    }

    companion object {
        /** Two blue 50x100 rectangles, layers "left" and "right". */
        private fun layer(name: String, x: Int) = """{"ty":4,"nm":"$name","ind":$x,"ip":0,"op":10,"st":0,
            "ks":{"o":{"a":0,"k":100},"r":{"a":0,"k":0},"p":{"a":0,"k":[$x,50]},"a":{"a":0,"k":[0,0]},"s":{"a":0,"k":[100,100]}},
            "shapes":[{"ty":"rc","nm":"r","d":1,"s":{"a":0,"k":[50,100]},"p":{"a":0,"k":[0,0]},"r":{"a":0,"k":0}},
            {"ty":"fl","nm":"f","c":{"a":0,"k":[0,0,1,1]},"o":{"a":0,"k":100}}]}"""
        /**
         * Ten frames at 10 fps on a 100x100 canvas. Each layer centres its 50x100 rectangle on (x,
         * 50), so "left" covers x 0–50 and "right" covers x 50–100.
         */
        private val COMPOSITION = """{"v":"5.7.4","fr":10,"ip":0,"op":10,"w":100,"h":100,
            "layers":[${layer("left", 25)},${layer("right", 75)}]}"""
    }
}
