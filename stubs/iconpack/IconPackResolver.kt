// Stand-in for the device's icon-pack resolver: gives the themed icon an installed icon pack has
// for an app. No icon pack exists off the device, so it has none to give and callers fall back to
// the app's own icon.
package iconpack

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

class IconPackResolver private constructor() {
    fun getIcon(context: Context, appInfo: ApplicationInfo): Drawable? = null

    companion object {
        private val instance = IconPackResolver()

        fun getInstance(): IconPackResolver = instance
    }
}
