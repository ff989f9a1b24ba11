package events

import app.logging.AppLogger

/** Quick-launch user events, reported to the log. */
object QuickLaunchEvents {
    private const val TAG = "QuickLaunchEvents"

    fun reportAddClick() {
        AppLogger.info(TAG, "reportAddClick", "add tapped")
    }
}
