/*
 * Keeps track of game clients by uid and authorizes a uid when its package name is in one resource
 * allow-list and one of its signing certificate hashes is in a second. Every public method except
 * initialize and release posts its work to a single-thread executor, so a call made while that
 * executor is null is dropped. getSupportState and getSupportStrategy wait up to a minute for
 * their result. Game info JSON is split into GameData entries and merged into a lock-guarded
 * queue, which a handler thread drains one entry per message into AppOptManager under "tgpa".
 * Battery and thermal levels are forwarded to the foreground uid's requests and replayed to newly
 * added requests.
 */
package com.motorola.tassistent.tgpa

import aidl.GameCallback
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.RemoteCallbackList
import app.core.AppContextHolder
import app.zram.AppOptManager
import com.motorola.common.checkin.CheckinReporter
import common.GameRequest
import common.SignatureHasher
import app.logging.AppLogger
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import res.ResourceIds
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import java.util.function.Predicate
import kotlin.concurrent.withLock

/**
 * Private constructor: the only instance comes from getInstance.
 */
class TgpaServerManager private constructor() : KoinComponent {

    companion object {
        private val TAG = TgpaServerManager::class.java.simpleName
        /**
         * SYNCHRONIZED lazy makes racing first callers of getInstance all get the same instance.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TgpaServerManager() }
        fun getInstance() = instanceHolder.value
    }

    /**
     * Resolved on first access, which is in init, so Koin must already provide AppContextHolder
     * when getInstance is first called.
     */
    private val serviceLazy = inject<AppContextHolder>()
    /**
     * Guards gameDataList, which is shared between the executor thread (addGameData) and the
     * handler thread (handleMessage).
     */
    private val lock = ReentrantLock(true)
    private var executor: ExecutorService? = null
    private val allowedPackages: Array<String>
    private val allowedSignatures: Array<String>
    private val callbackList: RemoteCallbackList<GameCallback>
    /**
     * Changed from executor tasks, including the onCallbackDied cleanup, and cleared in release.
     */
    private val requestList = mutableListOf<GameRequest>()
    /**
     * Foreground client set by setForeground; a uid of 0 with an empty name means there is none.
     */
    private var clientPackageName = ""
    private var clientUid = 0
    /**
     * Maps uid to package name after a signature check passes; every other entry point checks this
     * map.
     */
    private val authorizedPackages = mutableMapOf<Int, String>()
    /**
     * Holds per-uid AppOptManager state. Only non-null lookups are stored, and the map is cleared
     * in release.
     */
    private val bundleCache = mutableMapOf<Int, Bundle>()
    private val serviceContext: AppContextHolder get() = serviceLazy.value
    /**
     * A value of -1 means no level has been reported since start or release; the same applies to
     * thermalLevel.
     */
    private var lowBatteryLevel = -1
    private var thermalLevel = -1
    private var handlerThread: HandlerThread? = null
    private var handler: GameDataHandler? = null
    private val gameDataList = mutableListOf<GameData>()

    init {
        allowedPackages = serviceContext.context.resources.getStringArray(ResourceIds.ALLOWED_PACKAGES)
        allowedSignatures = serviceContext.context.resources.getStringArray(ResourceIds.ALLOWED_SIGNATURES)
        // When a client's binder dies, its requests are removed on the executor thread, so
        // requestList is not changed from the binder thread.
        callbackList = object : RemoteCallbackList<GameCallback>() {
            override fun onCallbackDied(callback: GameCallback) {
                super.onCallbackDied(callback)
                AppLogger.warn(TAG, "onCallbackDied callback: ${callback.asBinder()}")
                executor?.execute {
                    removeRequests(Predicate { it.matchesCallback(callback) })
                    AppLogger.debug(TAG, "removeRequest requestList: $requestList")
                }
            }
        }
    }

    // Delivers queued game data one entry per message until the queue is empty.
    private inner class GameDataHandler(looper: Looper) : Handler(looper) {
        /**
         * Posts a drain message only when none is pending, so at most one message 100 waits in the
         * queue. It does nothing after release has nulled the handler.
         */
        fun scheduleNext() {
            val handler = this@TgpaServerManager.handler ?: return
            if (handler.hasMessages(100)) return
            handler.sendMessage(handler.obtainMessage(100))
        }

        override fun handleMessage(msg: Message) {
            if (msg.what != 100) return
            // withLock returns the removed entry, and the return on an empty queue leaves
            // handleMessage. Only the removal runs under the lock; the bundle is built and
            // delivered outside it.
            lock.withLock {
                if (gameDataList.isEmpty()) return
                gameDataList.removeAt(0)
            }?.let {
                val bundle = createBundle(it)
                AppLogger.debug(TAG, "handleMessage bundle: $bundle")
                // A null bundle skips delivery, but scheduleNext still runs, so one bad entry does
                // not stall the queue. For example, three queued entries take three messages.
                bundle?.run { AppOptManager.setAppOptState("tgpa", it.packageName, this) }
                scheduleNext()
            }
        }
    }

    private fun removeRequests(predicate: Predicate<GameRequest>) {
        requestList.removeIf(predicate)
    }

    /**
     * Calls from an unauthorized uid are ignored. Each JSON key becomes one GameData. getString
     * turns non-string values into text, so {"k":1} gives the value "1". On malformed input,
     * entries already added stay queued.
     */
    fun updateGameInfo(uid: Int, json: String) {
        executor?.execute {
            if (authorizedPackages.containsKey(uid)) {
                val packageName = authorizedPackages[uid] ?: ""
                try {
                    val gameInfo = JSONObject(json)
                    val keys = gameInfo.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = gameInfo.getString(key)
                        val gameData = GameData(uid, packageName, key, value)
                        if (gameData.isRecognizable) addGameData(gameData)
                    }
                } catch (e: JSONException) {
                    AppLogger.trace(TAG, "updateGameInfo", "JSONException json: $json")
                    AppLogger.error(TAG, "updateGameInfo", e)
                }
            }
        }
    }

    /**
     * Searches from the newest entry for one with the same uid and type. If found, its values are
     * overwritten in place, so two updates of one type before a drain give one delivery with the
     * latest value. scheduleNext runs after the lock is released.
     */
    private fun addGameData(data: GameData) {
        lock.withLock {
            var duplicate: GameData? = null
            for (existing in gameDataList.asReversed()) {
                if (existing.uid == data.uid && existing.type == data.type) {
                    duplicate = existing
                    break
                }
            }
            if (duplicate == null) gameDataList.add(data) else {
                duplicate.value = data.value
                duplicate.motoValue = data.motoValue
            }
            AppLogger.info(TAG, "addGameData", "gameDataList(${gameDataList.size}) : $gameDataList")
        }
        handler?.scheduleNext()
    }

    /**
     * Returns a bundle with UID, PKG, TYPE and a typed VALUE, or null when the entry isn't
     * recognizable or the value can't be parsed. For example, an Int type with motoValue "1.5"
     * makes toInt throw, and the result is null. Other value types get no VALUE key.
     */
    private fun createBundle(data: GameData): Bundle? {
        var bundle: Bundle? = null
        try {
            if (data.isRecognizable) {
                bundle = Bundle().apply {
                    putInt("UID", data.uid)
                    putString("PKG", data.packageName)
                    putString("TYPE", data.motoType)
                    when (data.valueType) {
                        GameData.ValueType.String -> putString("VALUE", data.motoValue)
                        GameData.ValueType.Float -> putFloat("VALUE", data.motoValue.toFloat())
                        GameData.ValueType.Int -> putInt("VALUE", data.motoValue.toInt())
                        else -> Unit
                    }
                }
            }
        } catch (e: NumberFormatException) {
            AppLogger.error(TAG, "getBundleFromGameData", e)
        }
        return bundle
    }

    /**
     * Returns 1 when the uid is authorized and its state has IsSupport equal to 1. It returns -1
     * for an unknown uid, for missing state, for an IsSupport other than 1, or when the executor
     * is null, the task fails, it times out, or the wait is interrupted.
     */
    fun getSupportState(uid: Int): Int {
        val future: Future<Int>? = executor?.submit<Int> {
            val packageName = authorizedPackages[uid] ?: ""
            packageName.takeIf {
                it.isNotEmpty()
            }?.let {
                // The cache is checked first. A null lookup is not cached, so it is tried again on
                // the next call.
                val bundle = bundleCache[uid] ?: AppOptManager.getAppOptState("tgpa", packageName)?.also { bundleCache[uid] = it }
                bundle?.let {
                    if (it.getInt("IsSupport", 0) == 1) {
                        if (authorizedPackages.containsKey(uid)) 1 else 0
                    } else -1
                }
            } ?: -1
        }
        var result = -1
        future?.run {
            try {
                get(1, TimeUnit.MINUTES)?.let { result = it }
            } catch (e: ExecutionException) {
                AppLogger.error(TAG, "getSupportState", e)
            } catch (e: InterruptedException) {
                AppLogger.error(TAG, "getSupportState", e)
            } catch (e: TimeoutException) {
                AppLogger.error(TAG, "getSupportState", e)
            }
        }
        AppLogger.trace(TAG, "getSupportState", "result: $result")
        return result
    }

    /**
     * Builds a JSON string that always has Version, IsSupport and SupportScene. A supported uid
     * gets {"Version":…,"IsSupport":1,"SupportScene":<from state>} plus SupportFunc when that is
     * non-empty. Any other uid gets IsSupport 0 with an empty scene.
     */
    fun getSupportStrategy(uid: Int): String {
        @Suppress("SpellCheckingInspection")
        val defaultString =
            """{"Version":"06.01.0475","IsSupport":0, "SupportScene":""}"""

        val future: Future<String>? = executor?.submit<String> {
            val json = JSONObject().apply {
                put("Version", "06.01.0475")
                if (authorizedPackages.containsKey(uid)) {
                    var bundle: Bundle? = bundleCache[uid]
                    if (bundle == null) {
                        val packageName = authorizedPackages[uid] ?: ""
                        if (packageName.isEmpty()) {
                            put("IsSupport", 0)
                            put("SupportScene", "")
                        } else {
                            bundle = AppOptManager.getAppOptState("tgpa", packageName)
                            if (bundle == null) {
                                put("IsSupport", 0)
                                put("SupportScene", "")
                            } else {
                                bundleCache[uid] = bundle
                            }
                        }
                    }
                    // Runs for both a cached and a freshly fetched bundle. When the lookup failed,
                    // the 0 and empty fields were already written above.
                    if (bundle != null) {
                        if (bundle.getInt("IsSupport", 0) == 1) {
                            val supportFunc = bundle.getString("SupportFunc", "")!!
                            if (supportFunc.isNotEmpty()) {
                                put("SupportFunc", supportFunc)
                            }
                            put("SupportScene", bundle.getString("SupportScene", ""))
                            put("IsSupport", 1)
                        } else {
                            put("IsSupport", 0)
                            put("SupportScene", "")
                        }
                    }
                } else {
                    put("IsSupport", 0)
                    put("SupportScene", "")
                }
            }
            json.toString()
        }
        // Used when no task was submitted or the wait fails, and has the same shape as the
        // unsupported answer.
        var result = defaultString
        future?.run {
            try {
                get(1, TimeUnit.MINUTES)?.let { result = it }
            } catch (e: ExecutionException) {
                AppLogger.error(TAG, "getSupportState", e)
            } catch (e: InterruptedException) {
                AppLogger.error(TAG, "getSupportState", e)
            } catch (e: TimeoutException) {
                AppLogger.error(TAG, "getSupportState", e)
            }
        }
        AppLogger.trace(TAG, "getSupportStrategy", "result: $result")
        return result
    }

    /**
     * Authorizes the uid when any apkContentsSigners hash is in allowedSignatures. A failed check
     * adds nothing and does not remove a uid that was authorized earlier.
     */
    fun verifyPackageSignature(uid: Int, packageName: String) {
        executor?.execute {
            CheckinReporter.instance.incrementLowCount()
            if (allowedPackages.contains(packageName)) {
                @Suppress("DEPRECATION")
                val signingInfo = serviceContext.context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo!!
                for (signature in signingInfo.apkContentsSigners) {
                    val hash = SignatureHasher.hash(signature.toByteArray())
                    AppLogger.trace(TAG, "init", "package: $packageName, signature: $hash")
                    if (allowedSignatures.contains(hash)) {
                        authorizedPackages[uid] = packageName
                        AppLogger.trace(TAG, "init", "Authentication succeeded: $packageName")
                    }
                }
            }
        }
    }

    /**
     * Can be called more than once: each of the executor, thread and handler is created only while
     * null. The handler must come after the thread because it binds to that thread's looper.
     */
    fun initialize() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor()
            AppLogger.info(TAG, "initTGPAServerManager", "TGPA single thread executor created.")
        }
        if (handlerThread == null) {
            handlerThread = HandlerThread(TAG).apply { start() }
            AppLogger.info(TAG, "initTGPAServerManager", "TGPA execution thread started.")
        }
        if (handler == null) {
            handler = handlerThread?.looper?.let { GameDataHandler(it) }
            AppLogger.info(TAG, "initTGPAServerManager", "TGPA execution handler created.")
        }
    }

    /**
     * The level is stored even when there is no foreground client, so addRequest can replay it. It
     * is sent only to requests whose uid matches the foreground uid.
     */
    fun notifyLowBattery(value: Int) {
        executor?.execute {
            AppLogger.warn(TAG, "onLowBattery value: $value, clientUid: $clientUid, clientPkgName: $clientPackageName")
            lowBatteryLevel = value
            if (clientUid != 0) {
                requestList.filter {
                    it.matchesUid(clientUid)
                }.forEach {
                    it.callback.sendState("low_battery", value.toString())
                }
            }
        }
    }

    /**
     * Same flow as notifyLowBattery, using the "thermal" key and thermalLevel.
     */
    fun notifyThermalChanged(value: Int) {
        executor?.execute {
            AppLogger.warn(TAG, "onThermalChanged value: $value, clientUid: $clientUid, clientPkgName: $clientPackageName")
            thermalLevel = value
            if (clientUid != 0) {
                requestList.filter {
                    it.matchesUid(clientUid)
                }.forEach {
                    it.callback.sendState("thermal", value.toString())
                }
            }
        }
    }

    /**
     * Callbacks are unregistered from callbackList before their requests are dropped, because the
     * filter needs requestList intact to find them.
     */
    fun removeRequest(uid: Int) {
        executor?.execute {
            requestList.filter { it.matchesUid(uid) }.forEach { callbackList.unregister(it.callback) }
            removeRequests(Predicate { it.matchesUid(uid) })
            AppLogger.debug(TAG, "removeRequest uid: $uid, requestList: $requestList")
        }
    }

    /**
     * Going to the foreground makes the uid the client. When any authorized uid reports the
     * background, the client is cleared, even if it was another uid.
     */
    fun setForeground(uid: Int, isForeground: Boolean) {
        executor?.execute {
            if (authorizedPackages.containsKey(uid)) {
                if (isForeground) {
                    clientUid = uid
                    authorizedPackages[uid]?.let { clientPackageName = it }
                } else {
                    clientUid = 0
                    clientPackageName = ""
                }
            } else {
                AppLogger.warn(TAG, "unauthorized client setForeground uid: $uid, isForeground: $isForeground")
            }
        }
    }

    /**
     * Registers the callback for death notice, and adds the request unless an equal GameRequest is
     * already listed. Current levels are replayed: thermal when known and not 0, battery when
     * known and at most 15. For example, 12 is sent and 40 is not.
     */
    fun addRequest(uid: Int, callback: GameCallback) {
        executor?.execute {
            if (authorizedPackages.containsKey(uid)) {
                callbackList.register(callback)
                val request = GameRequest(uid, callback)
                if (!requestList.contains(request)) requestList.add(request)
                AppLogger.debug(TAG, "addRequest requestList: $requestList")
                val thermalValue = thermalLevel
                if (thermalValue != -1 && thermalValue != 0) callback.sendState("thermal", thermalValue.toString())
                val batteryValue = lowBatteryLevel
                if (batteryValue != -1 && batteryValue <= 15) callback.sendState("low_battery", batteryValue.toString())
            }
        }
    }

    fun release() {
        // Unregistered, not killed: the singleton registers again after the next initialize.
        while (callbackList.registeredCallbackCount > 0) callbackList.unregister(callbackList.getRegisteredCallbackItem(0))
        // Resets all client state and levels to their "none" values, so the next initialize starts
        // with no authorized uids and no cached state.
        requestList.clear()
        authorizedPackages.clear()
        bundleCache.clear()
        clientUid = 0
        clientPackageName = ""
        thermalLevel = -1
        lowBatteryLevel = -1
        // shutdownNow stops the executor, and nulling it makes later calls drop their work until
        // initialize runs again.
        executor?.shutdownNow()
        executor = null
        // Pending drain messages are removed before the looper quits, and the queue is then
        // emptied.
        handler?.removeCallbacksAndMessages(null)
        handlerThread?.quit()
        handlerThread = null
        handler = null
        gameDataList.clear()
        if (lock.isHeldByCurrentThread) lock.unlock()
    }
}
