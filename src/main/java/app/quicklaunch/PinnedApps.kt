package app.quicklaunch

/** Quick-launch request: each selected package with the package group it launches with. */
class PinnedApps : HashMap<String, Array<String>?>()
