package model

import app.data.AppInfo

/** A focal-mode row: the app, whether it is a system app, and whether focal mode freezes it. */
class PackageItem(val appEntry: AppInfo, val isSystem: Boolean, var isFrozen: Boolean) {
    companion object {
        /** By label. */
        fun comparator(): Comparator<PackageItem> = compareBy(String.CASE_INSENSITIVE_ORDER) { it.appEntry.label }
    }
}
