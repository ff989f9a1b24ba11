package viewmodel.memory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import app.quicklaunch.QuickLaunchViewModel

/**
 * Exposes Quick Launch selection state for the quick-launch settings page.
 */
class QuickLaunchSettingsViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private val TAG: String = QuickLaunchSettingsViewModel::class.java.simpleName
    }

    /** Quick Launch “selected” list. */
    val selectedApps = QuickLaunchViewModel.instance.getSelectedAppItems()

    /** Clears the selected data and the quick launch data. */
    fun clearData() {
        // Both the selected data and the quick launch data are cleared, in this order.
        QuickLaunchViewModel.instance.clearSelectedData()
        QuickLaunchViewModel.instance.clearQuickLaunchData()
    }

    /**
     * Loads the latest quick launch selected data.
     */
    fun loadSelectedApps(lifecycleOwner: LifecycleOwner) {
        // lifecycleOwner is unused. The load takes no owner.
        QuickLaunchViewModel.instance.loadQuickLaunchSelectedData()
    }

    /**
     * Removes a package from the selected list.
     */
    fun removeSelectedApp(packageName: String) {
        // This removes packageName from the selected list and adds nothing.
        QuickLaunchViewModel.instance.removeSelectedApp(packageName)
    }
}
