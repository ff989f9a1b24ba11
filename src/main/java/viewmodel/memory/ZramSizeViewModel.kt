package viewmodel.memory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.quicklaunch.QuickLaunchViewModel

/**
 * Holds the selectable ZRAM sizes and the current selection.
 */
class ZramSizeViewModel(application: Application) : AndroidViewModel(application) {

    /** Selectable sizes, sourced from the Quick Launch VM. */
    val sizeOptions = QuickLaunchViewModel.instance.getQuickLaunchApps()

    /** Current selection. */
    val selectedSize = MutableLiveData<Int>()

    /**
     * Updates the current selection only when it changes.
     */
    fun setSelectedSize(sizeMB: Int) {
        // A null or different current value is replaced. An equal one is left untouched.
        selectedSize.value?.takeIf { it == sizeMB } ?: run {
            selectedSize.setValue(sizeMB)
        }
    }

    /**
     * Loads the underlying Quick Launch source for the given lifecycle owner.
     */
    fun observeSizes(lifecycleOwner: LifecycleOwner) {
        // Nothing is observed here. The owner only goes to loadQuickLaunchData.
        QuickLaunchViewModel.instance.loadQuickLaunchData(lifecycleOwner)
    }
}
