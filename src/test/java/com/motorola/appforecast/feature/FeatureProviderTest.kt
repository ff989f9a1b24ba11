/*
 * Sends the feature provider its two notifications through ContentResolver.call and checks that
 * each one reaches process-wide state. An adaptive-performance change flips the usage permission
 * status LiveData, and a selected-app change reloads the selection view model from the saved
 * preference. The provider's effects land asynchronously, so every check waits with
 * Host.awaitUntil instead of asserting at once.
 */
package com.motorola.appforecast.feature

import android.os.Bundle
import app.feature.AiFeatureChecker
import app.feature.AppForecastProvider
import app.prefs.CheckinPrefs
import app.quicklaunch.AppSelectionViewModel
import app.quicklaunch.UsageStatusManager
import host.Host
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FeatureProviderTest {
    @Test
    fun callsRefreshTheApStatusAndReloadTheSelection() {
        val resolver = Host.boot().contentResolver
        val uri = AppForecastProvider.getFeatureUri()
        val status = UsageStatusManager.instance.getPermissionStatus()

        AiFeatureChecker.enableAdaptivePerformance()
        // The checker is switched before each call, and the status expected afterwards matches
        // both the checker and the key_ap_enable flag in the bundle.
        resolver.call(uri, "method_notify_ap_status_changed", "", Bundle().apply { putBoolean("key_ap_enable", true) })
        Host.awaitUntil { status.value == true }
        AiFeatureChecker.disableAdaptivePerformance()
        resolver.call(uri, "method_notify_ap_status_changed", "", Bundle().apply { putBoolean("key_ap_enable", false) })
        Host.awaitUntil { status.value == false }

        CheckinPrefs.saveSelectedApps("com.a,com.b")
        // No extras are passed, so the provider has to reread the comma-separated string saved
        // just above to produce the two-element list.
        resolver.call(uri, "method_notify_selected_app_changed", "", null)
        val selected = AppSelectionViewModel.instance.getSelectedAppsLiveData()
        Host.awaitUntil { selected.value == listOf("com.a", "com.b") }
    }
}
