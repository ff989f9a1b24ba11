package state

import androidx.lifecycle.MutableLiveData

/** Focal mode on or off, as the screen and the quick-settings tile last published it. */
class FreezeState {
    val liveData = MutableLiveData<Boolean>()
}
