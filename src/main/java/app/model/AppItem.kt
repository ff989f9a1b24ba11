package app.model

import app.data.AppInfo

/** A quick-launch row: the app and its tag (0 selected, 1 suggested or predicted, 2 other). */
data class AppItem(val appInfo: AppInfo, val tag: Int) {
    companion object {
        /** By label. */
        fun getInfoComparator(): Comparator<AppItem> = compareBy(String.CASE_INSENSITIVE_ORDER) { it.appInfo.label }

        /** Suggested and predicted apps first, then by label. */
        fun usageComparator(): Comparator<AppItem> = compareBy<AppItem> { it.tag }.then(getInfoComparator())
    }
}
