/*
 * Wraps a platform extension manager's app-opt get and set calls in one object, keyed by an
 * ability string such as "ext_ram", "app_prediction", "quick_launch" or "focal_mode" plus a
 * package name or argument, with Bundles carrying both requests and replies. Each ext_ram read
 * queries the service afresh through getAppOptState, except the available-size list, which is
 * cached in cachedZramSizes. Writes build a Bundle holding an "Operator" key or ext_ram keys and
 * hand it to setAppOptState. Service failures are logged and turned into null, empty lists, false
 * or -1 instead of being thrown. A reflected system property can force ZRAM AI to count as
 * supported and redirects the enabled check to a second property.
 */
package app.zram

import android.os.Bundle
import app.core.AppContextHolder
import app.logging.AppLogger
import motorola.core_services.misc.MotoExtendManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.quicklaunch.PinnedApps
import app.usage.prediction.PackageScore
import app.feature.ReflectionInvoker

/**
 * this class is used to interact with moto app opt
 */
internal object AppOptManager : KoinComponent {
    private val TAG = AppOptManager::class.java.simpleName
    /**
     * Injected lazily through Koin, so Koin must be started before the first call that touches the
     * context.
     */
    private val contextHolder: AppContextHolder by inject()
    /**
     * Filled by getZramAvailableSize only, in the order the service lists the sizes, and emptied
     * again if parsing throws.
     */
    private var cachedZramSizes: MutableList<Long> = ArrayList()

    // debug property that reports ZRAM AI as supported
    private val isZramDebugSupported: Boolean
        get() = ReflectionInvoker.invokeStaticMethod(
            "android.os.SystemProperties", "getBoolean",
            arrayOf(String::class.java, Boolean::class.javaPrimitiveType!!),
            arrayOf("persist.zram_ai_debug_support", false)
        ) as Boolean

    // set App Prediction Service Disable
    fun disableAppPrediction() {
        AppLogger.debug(TAG, "disableAPService")
        val bundle = Bundle()
        bundle.putString("Operator", "DisableService")
        // The Operator value picks the action, and the package argument is empty because the
        // request is not tied to a package.
        setAppOptState("app_prediction", "", bundle)
    }

    // set App Prediction Service Enable
    fun enableAppPrediction() {
        AppLogger.debug(TAG, "enableAPService")
        val bundle = Bundle()
        bundle.putString("Operator", "EnableService")
        setAppOptState("app_prediction", "", bundle)
    }

    fun getAppOptAbilities(): List<String?> {
        var abilities: List<String?>
        try {
            val extendManager = MotoExtendManager.getInstance(this.contextHolder.context)
            // A null reply becomes an empty list; Error is caught as well, so a failure to load or
            // link the manager class also yields an empty list.
            abilities = extendManager.getAppOptAbilities() ?: ArrayList()
            AppLogger.debug(TAG, "getAppOptAbilities", "abilities: $abilities")
        } catch (e: Exception) {
            AppLogger.error(TAG, "getAppOptAbilities", e)
            abilities = ArrayList()
        } catch (e: Error) {
            AppLogger.error(TAG, "getAppOptAbilities", e)
            abilities = ArrayList()
        }
        return abilities
    }

    fun getAppOptState(ability: String, packageName: String): Bundle? {
        var state: Bundle? = null
        try {
            val extendManager = MotoExtendManager.getInstance(this.contextHolder.context)
            // Stays null when the call throws, so callers treat a failure the same as a missing
            // state.
            state = extendManager.getAppOptState(ability, packageName)
        } catch (e: Exception) {
            AppLogger.error(TAG, "getAppOptState", e)
        } catch (e: Error) {
            AppLogger.error(TAG, "getAppOptState", e)
        }
        return state
    }

    //get zram size
    fun getZramSizeOrDefault(defaultSize: Long): Long {
        // Each step below queries the service separately; e.g. writeback size 4096 with writeback
        // enabled gives 4096, otherwise a cached list of 2048 and 4096 gives 2048, otherwise a
        // default of 8192 gives 8192 / 4 = 2048 (integer division).
        val zramSize: Long = getZramWbSize()
        if (zramSize > 0 && isZramWbEnabled()) {
            return zramSize
        } else {
            val zramAvailableSize = getZramAvailableSize()
            return if (zramAvailableSize.isNotEmpty()) {
                zramAvailableSize.get(0)
            } else {
                defaultSize / 4
            }
        }
    }

    //get zram available size
    fun getZramAvailableSize(): Array<Long> {
        try {
            // Once the sizes have been parsed, later calls return this list and never query the
            // service again for the life of the process. A parse failure keeps no entry.
            if (cachedZramSizes.isNotEmpty()) {
                return cachedZramSizes.toTypedArray()
            }

            val packageName: String = this.contextHolder.context.getPackageName()
            val state: Bundle? = this.getAppOptState("ext_ram", packageName)
            if (state != null && state.containsKey("zram_wb_available_size")) {
                val sizeStr: String? = state.getString("zram_wb_available_size")
                // For "2048M, 4096M" the M and space removals leave "2048,4096", which splits into
                // "2048" and "4096".
                val sizes = sizeStr?.replace("M", "")?.replace(" ", "")?.split(",")
                // A null string makes sizes null, so the non-null assertion throws and the catch
                // below returns an empty array.
                for (i in sizes?.indices!!) {
                    cachedZramSizes.add(sizes[i].toLong())
                }
                AppLogger.debug(TAG, "getZramAvailableSize", sizeStr)
                return cachedZramSizes.toTypedArray()
            }
        } catch (e: Exception) {
            cachedZramSizes.clear()
            AppLogger.error(TAG, "Error happens in getZramAvailableSize", e)
        }
        // Reached when the state is null or lacks the key; nothing is cached then, so the next
        // call asks the service again.
        return arrayOf<Long>()
    }

    // the estimated zram required bytes
    fun getZramRequiredBytes(zramSize: Long): Long {
        try {
            // The size goes in the package-name slot, e.g. 4096 becomes "4096M", and the service
            // answers with the bytes that size would need.
            val args: String = zramSize.toString() + "M"
            val state: Bundle? = this.getAppOptState("ext_ram", args)
            if (state != null && state.containsKey("storage_required_bytes")) {
                val bytes: Long = state.getLong("storage_required_bytes")
                AppLogger.debug(TAG, "getZramRequiredBytes", bytes.toString())
                return bytes
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "Error happens in getZramRequiredBytes", e)
        }
        AppLogger.debug(TAG, "getZramRequiredBytes", "-1")
        // -1 marks both a missing key and a thrown exception.
        return -1L
    }

    //get zram writeback Size
    fun getZramWbSize(): Long {
        return try {
            val packageName: String = this.contextHolder.context.getPackageName()
            val state: Bundle? = this.getAppOptState("ext_ram", packageName)

            if (state != null && state.containsKey("zram_wb_size")) {
                val sizeStr: String? = state.getString("zram_wb_size")
                // "4096M" splits on M into "4096" and an empty string, so the first piece parses
                // to 4096; a null string trips the assertion and the catch returns -1.
                val sizes = sizeStr?.split("M")?.toTypedArray()
                sizes?.get(0)?.toLong()!!
            } else {
                return -1L
            }
        } catch (e: Exception) {
            -1
        }
    }

    //Check if zram ai option enabled
    fun isZramAiOptionEnabled(): Boolean {
        // check supported first
        if (!isZramAiOptionSupported()) {
            return false
        }

        var status: Boolean
        // With the debug support property set, the enabled flag also comes from a property and the
        // service is not asked.
        if (isZramDebugSupported) {
            status = ReflectionInvoker.invokeStaticMethod(
                "android.os.SystemProperties", "getBoolean",
                arrayOf(String::class.java, Boolean::class.javaPrimitiveType!!),
                arrayOf("persist.zram_ai_debug_enabled", false)
            ) as Boolean
        } else {
            val packageName: String = this.contextHolder.context.getPackageName()
            val state: Bundle? = this.getAppOptState("ext_ram", packageName)
            // A null state or an absent key both read as false, since Bundle.getBoolean defaults
            // to false.
            status = state?.getBoolean("ai_size_enabled") ?: false
            AppLogger.debug(TAG, "isZRAMAIOptionEnabled: $status")
        }
        return status
    }

    //Check if zram ai option supported
    fun isZramAiOptionSupported(): Boolean {
        // check if ZRAM AI debug supported first
        if (isZramDebugSupported) {
            AppLogger.debug(TAG, "isZRAMAIOptionSupported for debug")
            // The debug property wins without any service query, so isZramAiOptionEnabled and
            // updateZramWbSize see AI sizing as supported.
            return true
        } else {
            val packageName: String = this.contextHolder.context.getPackageName()
            val state: Bundle? = this.getAppOptState("ext_ram", packageName)
            // A null state from a failed query reads as unsupported.
            val status = state?.getBoolean("ai_size_supported") ?: false
            AppLogger.debug(TAG, "isZRAMAIOptionSupported: $status")
            return status
        }
    }

    //Check if zram writeback enabled
    fun isZramWbEnabled(): Boolean {
        val packageName: String = this.contextHolder.context.getPackageName()
        val state: Bundle? = this.getAppOptState("ext_ram", packageName)
        val status = state?.getBoolean("zram_wb_enabled") ?: false
        AppLogger.debug(TAG, "isZRAMWbEnabled", "enable: $status")
        return status
    }

    //Check if zram writeback low storage Notice need
    fun isZramWbLowStorageNotice(): Boolean {
        val packageName: String = this.contextHolder.context.getPackageName()
        val state: Bundle? = this.getAppOptState("ext_ram", packageName)
        val needNotice: Boolean = state?.getBoolean("low_storage_notice") ?: false
        AppLogger.debug(TAG, "isZRAMWbNotice", "notice status: $needNotice")
        return needNotice
    }

    //Check whether SelfExtRam Capability of the Device
    fun isExtRamEnabled(): Boolean {
        // Exact string match against the ability list; a failed query gives an empty list and so
        // false.
        return getAppOptAbilities().contains("ext_ram")
    }

    //Send Quick Launch Package List
    fun requestQuickLaunch(pinApps: PinnedApps) {
        var quickLaunchList: Array<String?> = arrayOf()
        val bundle = Bundle()
        bundle.putString("Operator", "QuickLaunch")

        // Each entry's key is stored twice: as a bundle key holding that entry's package array,
        // and as an element of the "Packages" list.
        for (user in pinApps.entries) {
            bundle.putStringArray(user.key, user.value)
            quickLaunchList = quickLaunchList + user.key
        }
        bundle.putStringArray("Packages", quickLaunchList)
        bundle.putLong("TimeStamp", System.currentTimeMillis())
        AppLogger.debug(TAG, "ramBoostRequest", "bundle: $bundle")
        setAppOptState("quick_launch", "", bundle)
    }

    // set app options with ability and packageName
    fun setAppOptState(ability: String, packageName: String, state: Bundle): Boolean {
        // Stays false when the call throws, so false covers both a refusal by the service and a
        // failure to reach it.
        var status = false
        try {
            val extendManager = MotoExtendManager.getInstance(this.contextHolder.context)
            status = extendManager.setAppOptState(ability, packageName, state)
        } catch (e: Exception) {
            AppLogger.error(TAG, "setAppOptState", e)
        } catch (e: Error) {
            AppLogger.error(TAG, "setAppOptState", e)
        }
        return status
    }

    //send AppPrediction Score to AP Service
    fun tune(list: List<PackageScore>, ts: Long) {
        AppLogger.debug(TAG, "tune", "list: $list")

        var pkgs: Array<String?> = arrayOf()
        var intArr = IntArray(0)

        for (s in list) {
            // Only positive scores are sent, and both arrays grow together so index i pairs a
            // package with its score; e.g. A=5, B=0, C=3 gives Packages [A, C] and Scores [5, 3].
            if (s.score > 0) {
                pkgs = pkgs + s.packageName
                intArr = intArr + s.score
            }
        }

        val b = Bundle()
        b.putString("Operator", "Tune")
        b.putStringArray("Packages", pkgs)
        b.putIntArray("Scores", intArr)
        // The caller's timestamp is sent as given, unlike requestQuickLaunch, which stamps the
        // current time.
        b.putLong("TimeStamp", ts)

        AppLogger.debug(TAG, "tune", "bundle: $b")

        this.setAppOptState("app_prediction", "", b)
    }

    //send FocalStatus
    fun updateFocalStatus(_enable: Boolean, pkg: ArrayList<String>) {
        val bundle = Bundle()
        bundle.putBoolean("Enable", _enable)
        // The list is sent under the app's own package name rather than an empty argument.
        bundle.putStringArrayList("ProtectedPkgs", pkg)
        val service: String = this.contextHolder.context.getPackageName()
        this.setAppOptState("focal_mode", service, bundle)
        AppLogger.debug(TAG, "updateFocalStatus", "Enable:$_enable, pkgs:" + pkg.joinToString(","))
    }

    //update zramWB status
    fun updateZramWbConfig(enable: Boolean, requiredSpace: Long) {
        val b = Bundle()
        b.putBoolean("zram_wb_enabled", enable)
        // An empty size string is sent with the flag, unlike updateZramWbSize, which sends a size
        // such as "4096M".
        b.putString("zram_wb_size", "")
        // In debug-supported mode ai_size_enabled is left out, so only the writeback flag and
        // empty size reach the service.
        if (this.isZramDebugSupported) {
            AppLogger.debug(TAG, "ZRAM AI Enabled")
        } else {
            b.putBoolean("ai_size_enabled", enable)
        }
        val pkgName: String = this.contextHolder.context.getPackageName()
        this.setAppOptState("ext_ram", pkgName, b)
    }

    //zramWB Enabled
    fun updateZramWbEnabled(enable: Boolean) {
        val b = Bundle()
        // Only the writeback flag is sent; size and AI sizing keys are left out of the bundle.
        b.putBoolean("zram_wb_enabled", enable)
        val pkg: String = this.contextHolder.context.getPackageName()
        this.setAppOptState("ext_ram", pkg, b)
        AppLogger.debug(TAG, "updateZRAMWbStatus", "enabled: $enable, bundle: $b")
    }

    //zramWB size, AI Off
    fun updateZramWbSize(enable: Boolean, size: Long) {
        val b = Bundle()
        b.putBoolean("zram_wb_enabled", enable)
        // Written in the same "<number>M" form that getZramWbSize splits on M, e.g. 4096 becomes
        // "4096M".
        b.putString("zram_wb_size", "$size" + "M")
        // An explicit size is paired with switching AI sizing off, but only when AI sizing counts
        // as supported, which includes the debug property.
        if (this.isZramAiOptionSupported()) {
            b.putBoolean("ai_size_enabled", false)
        }
        val pkg: String = this.contextHolder.context.getPackageName()
        this.setAppOptState("ext_ram", pkg, b)
        AppLogger.debug(TAG, "updateZRAMWbStatus", "enabled: $enable, bundle: $b")
    }
}
