/*
 * Checks whether a package holds the usage-stats app op, and opens the system usage-access
 * settings screen so that access can be granted. checkUsagePermission resolves the package's uid
 * and encodes the outcome as an Int. hasSelfUsagePermission returns that Int for the AI package.
 */
package app.forecast.core

import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import com.motorola.appforecast.APApplication

object AppUsagePermission {
    private val TAG: String = AppUsagePermission::class.java.simpleName

    fun hasSelfUsagePermission(): Int {
        return checkUsagePermission(AiFeatureChecker.getAiPackageName())
    }

    fun checkUsagePermission(packageName: String): Int {
        // Result codes are 0 when the package is not installed, 1 when the op mode is allowed or
        // default, and 2 for any other mode.
        var permission = 0
        var uid = -1
        var code = -1
        val context = APApplication.getAppContext()
        val packageManager = context.packageManager
        try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            uid = applicationInfo.uid
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            AppLogger.error(TAG, "hasAppUsagePermission", e)
        }
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        AppLogger.info(TAG, "hasAppUsagePermission", "${AiFeatureChecker.getAiPackageName()} uid = $uid")
        // uid stays -1 only when getApplicationInfo threw, so the app-op query is skipped and 0 is
        // returned.
        if (uid != -1) {
            code = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName)
            AppLogger.info(TAG, "hasAppUsagePermission", "AppUsage Permission mode = $code")
            permission = if (code == AppOpsManager.MODE_ALLOWED || code == AppOpsManager.MODE_DEFAULT) 1 else 2
        }
        return permission
    }

    fun requestUsagePermission() {
        val context = APApplication.getAppContext()
        val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            AppLogger.error(TAG, "requestAppUsagePermission", ex)
            ex.printStackTrace()
        }
    }
}
