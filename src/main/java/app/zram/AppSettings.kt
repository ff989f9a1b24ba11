package app.zram

import android.content.ComponentName
import android.content.pm.PackageManager
import com.motorola.appforecast.APApplication

/** Device-level settings and actions the screens and the service share. */
object AppSettings {
    /** Turns one of the app's own components on or off, without killing the app. */
    fun setComponentEnabled(component: ComponentName, enabled: Boolean) {
        val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        APApplication.requireContext.packageManager
            .setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP)
    }
}
