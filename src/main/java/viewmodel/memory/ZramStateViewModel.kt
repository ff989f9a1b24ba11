package viewmodel.memory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.feature.AiFeatureChecker

/**
 * Tracks whether the feature is currently enabled.
 */
class ZramStateViewModel(application: Application) : AndroidViewModel(application) {

    private val statusData = MutableLiveData<Boolean>()

    /**
     * Callers get a read-only view of the status.
     */
    val status: LiveData<Boolean> get() = statusData

    /**
     * Updates the status from the feature checker.
     */
    fun refreshStatus() {
        // This writes on every call, even when the value is unchanged.
        statusData.setValue(AiFeatureChecker.isFeatureEnabled())
    }
}
