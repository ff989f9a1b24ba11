package app.data

import androidx.lifecycle.MutableLiveData

/** The launchable apps that AppListLoader last loaded. */
class AppsLiveData : MutableLiveData<List<AppInfo>>()
