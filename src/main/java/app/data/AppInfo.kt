package app.data

import android.graphics.drawable.Drawable

/** A launchable app: its package, its icon and its label. */
data class AppInfo(val packageName: String, val icon: Drawable, val label: String)
