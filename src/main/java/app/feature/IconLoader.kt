/*
 * Produces an app icon for display. An icon-pack replacement is returned as is. Otherwise the
 * given drawable is made adaptive, drawn into a bitmap at its intrinsic size and rescaled to the
 * requested width and height as a BitmapDrawable. Any exception is logged, and the untouched input
 * icon is returned instead.
 */
package app.feature

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable

import app.core.ColorIds
import app.logging.AppLogger
import iconpack.IconPackResolver

object IconLoader {
    private val TAG = IconLoader::class.java.simpleName
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        // RGB_565 is used only for fully opaque drawables, and anything with transparency keeps
        // ARGB_8888 so alpha survives. A zero or negative intrinsic size makes createBitmap throw,
        // and getIcon's catch then falls back to the original icon.
        val createBitmap = Bitmap.createBitmap(
            intrinsicWidth,
            intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(createBitmap)
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        drawable.draw(canvas)
        return createBitmap
    }

    private fun wrapInAdaptiveIcon(resources: Resources, drawable: Drawable): Drawable {
        if (drawable is AdaptiveIconDrawable) {
            return drawable
        }
        // A non-adaptive icon becomes the foreground over a solid iconBackground layer, inset on
        // every side by minimumWidth / 1.5 truncated; for example, a 96 px icon gets a 64 px
        // inset.
        val colorDrawable: Drawable = ColorDrawable(resources.getColor(ColorIds.iconBackground, null))
        return AdaptiveIconDrawable(
            colorDrawable,
            InsetDrawable(
                drawable,
                (drawable.minimumWidth / 1.5f).toInt()
            )
        )
    }

    private fun scaleIcon(
        resources: Resources,
        drawable: Drawable,
        width: Int,
        height: Int
    ): Drawable {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        val drawableToBitmap = drawableToBitmap(drawable)
        val matrix = Matrix()
        // Each factor is target over intrinsic size; for example, 216 to 144 gives about 0.667 on
        // that axis.
        matrix.postScale(
            width.toFloat() / intrinsicWidth,
            height.toFloat() / intrinsicHeight
        ) // 缩放到指定大小
        val scaledBitmap: Bitmap = Bitmap.createBitmap(
            drawableToBitmap,
            0,
            0,
            intrinsicWidth,
            intrinsicHeight,
            matrix,
            true
        )
        drawableToBitmap.recycle() // 回收原始 Bitmap
        return BitmapDrawable(resources, scaledBitmap)
    }

    fun getIcon(
        res: Resources,
        icon: Drawable,
        width: Int,
        height: Int,
        context: Context,
        appInfo: ApplicationInfo
    ): Drawable {
        var drawable = icon
        try {
            val iconPackResolver = IconPackResolver.getInstance()
            val iconPackIcon = iconPackResolver.getIcon(context, appInfo)
            // A non-null icon-pack icon skips wrapping and scaling, so it keeps whatever size the
            // pack gives.
            if (iconPackIcon != null) {
                return iconPackIcon
            }
            drawable = wrapInAdaptiveIcon(res, drawable)
            return scaleIcon(res, drawable, width, height)
        } catch (e: Exception) {
            AppLogger.error(TAG, "getIcon", e)
            return icon
        }
    }
}
