/*
 * Turns the apps chosen in AppSelectionViewModel into a PinnedApps map and hands it to
 * AppOptManager.requestQuickLaunch on a private HandlerThread. requestQuickLaunch schedules
 * message 1 after the given delay and message 2 ten seconds later. Handling message 1 runs the
 * request and removes any pending message 2.
 */
package app.forecast.core

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import app.quicklaunch.AppSelectionViewModel
import app.quicklaunch.PinnedApps
import app.resources.ArrayIds
import app.zram.AppOptManager
import com.motorola.appforecast.APApplication

class QuickLaunchManager private constructor() : Handler.Callback {
    private var context: Context = APApplication.getAppContext()
    private val handlerThread = HandlerThread(TAG)
    private var quickLaunchApps: MutableMap<String, Array<String>?>
    private val launchIntervalMs = 60000L
    private val shortDelayMs = 5000L
    private val extraDelayMs = 10L
    private val handler: Handler

    init {
        quickLaunchApps = mutableMapOf()
        handlerThread.start()
        handler = Handler(handlerThread.looper, this)
    }

    /**
     * Finds key case-insensitively in the quickLaunchPackages array and reads the resource id at
     * the same index of the parallel quickLaunchGroups array. For packages [a, b] and groups [g1,
     * g2], key B maps to the strings of g2. A zero id stores nothing, and no match stores key with
     * null.
     */
    private fun resolvePackageList(packages: PinnedApps, key: String) {
        val packageNameList = context.resources.getStringArray(ArrayIds.quickLaunchPackages)
        val packageListArrayRes = context.resources.obtainTypedArray(ArrayIds.quickLaunchGroups)
        val length = packageNameList.size
        for (i in 0..<length) {
            val packageName = packageNameList[i]
            if (packageName.equals(key, true)) {
                val resId = packageListArrayRes.getResourceId(i, 0)
                // The typed array is recycled on both exit paths, and it must not be read after
                // recycle.
                packageListArrayRes.recycle()
                if (resId != 0) {
                    val packageList = context.resources.getStringArray(resId)
                    packages.put(key, packageList)
                }
                return
            }
        }
        packageListArrayRes.recycle()
        packages.put(key, null)
    }

    private fun sendQuickLaunchRequest(pinnedApps: PinnedApps) {
        AppLogger.debug(TAG, "invokeQuickLaunchRequest", "pinApps: $pinnedApps")
        AppOptManager.requestQuickLaunch(pinnedApps)
    }

    private fun processQuickLaunchRequest() {
        AppLogger.trace(TAG, "processQuickLaunchRequest")
        if (AiFeatureChecker.isQuickLaunchSupported()) {
            // A null LiveData value counts as no selection, so an empty PinnedApps is still sent.
            val selected = AppSelectionViewModel.instance.getSelectedAppsLiveData().value
                ?: mutableListOf()
            val pinnedApps = PinnedApps()
            for (selectedApp in selected) {
                resolvePackageList(pinnedApps, selectedApp)
            }
            sendQuickLaunchRequest(pinnedApps)
        }
    }

    fun requestQuickLaunch(delayTimestamp: Long) {
        AppLogger.info(TAG, "requestQuickLaunch", "delayTimestamp: $delayTimestamp")
        // Clearing both messages first means a new request replaces, rather than adds to, the one
        // already scheduled.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1)
        }
        if (handler.hasMessages(2)) {
            handler.removeMessages(2)
        }
        handler.sendEmptyMessageDelayed(1, delayTimestamp)
        handler.sendEmptyMessageDelayed(2, delayTimestamp + 10000L)
    }

    override fun handleMessage(msg: Message): Boolean {
        AppLogger.debug(TAG, "handleMessage", msg.what.toString())
        when (msg.what) {
            1 -> {
                processQuickLaunchRequest()
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2)
                }
            }
            2 -> processQuickLaunchRequest()
        }
        // Returning true marks every message as handled, including unknown what values.
        return true
    }

    companion object {
        private val TAG = QuickLaunchManager::class.java.getSimpleName()

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QuickLaunchManager() }
    }
}
