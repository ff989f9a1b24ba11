package viewmodel.memory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.quicklaunch.QuickLaunchViewModel

/**
 * Holds the apps the quick-launch chooser lists and the sort order picked for them.
 */
class QuickLaunchChooseViewModel(application: Application) : AndroidViewModel(application) {

    /** The apps to choose from, sourced from the Quick Launch VM. */
    val apps = QuickLaunchViewModel.instance.getQuickLaunchApps()

    /** Current sort type: 0 by name, 1 by usage. */
    val sortType = MutableLiveData<Int>()

    /**
     * Updates the sort type only when it changes.
     */
    fun setSortType(type: Int) {
        // A null or different current value is replaced. An equal one is left untouched.
        sortType.value?.takeIf { it == type } ?: run {
            sortType.setValue(type)
        }
    }

    /**
     * Loads the underlying Quick Launch source for the given lifecycle owner.
     */
    fun loadApps(lifecycleOwner: LifecycleOwner) {
        // Nothing is observed here. The owner only goes to loadQuickLaunchData.
        QuickLaunchViewModel.instance.loadQuickLaunchData(lifecycleOwner)
    }
}
