// Stand-in for the vendor platform's app-opt service client (motorola.core_services.misc), which
// exists only on the vendor's firmware. It keeps the platform's abilities and a state bundle per
// ability and package in this process: setAppOptState merges what it is given into that state and
// getAppOptState answers from it. The host (the start and the tests) sets the abilities.
package motorola.core_services.misc

import android.content.Context
import android.os.Bundle

class MotoExtendManager private constructor() {

    /** Abilities this platform reports; the host sets them with [setAppOptAbilities]. */
    fun getAppOptAbilities(): List<String>? = abilities.toList()

    fun setAppOptAbilities(list: List<String>) {
        abilities.clear()
        abilities.addAll(list)
    }

    /**
     * The state kept for [ability] and [packageName]. An `ext_ram` query whose package is a size
     * such as "2048M" answers the storage that writeback of that size needs.
     */
    fun getAppOptState(ability: String, packageName: String): Bundle? {
        states[key(ability, packageName)]?.let { return Bundle(it) }
        val size = Regex("(\\d+)M").matchEntire(packageName)?.groupValues?.get(1)?.toLong()
        if (ability == "ext_ram" && size != null) {
            return Bundle().apply { putLong("storage_required_bytes", size * 1024 * 1024) }
        }
        return null
    }

    /** Merges [state] into the kept state and records the request; false for an unknown ability. */
    fun setAppOptState(ability: String, packageName: String, state: Bundle): Boolean {
        if (ability !in abilities) return false
        requests.add(Triple(ability, packageName, Bundle(state)))
        states.getOrPut(key(ability, packageName)) { Bundle() }.putAll(state)
        return true
    }

    /** Every request this platform accepted, oldest first. */
    val requests = mutableListOf<Triple<String, String, Bundle>>()

    private val abilities = mutableListOf<String>()
    private val states = HashMap<String, Bundle>()

    private fun key(ability: String, packageName: String) = "$ability/$packageName"

    companion object {
        private val instance = MotoExtendManager()

        @JvmStatic
        fun getInstance(context: Context?): MotoExtendManager = instance

        /** Forgets abilities, states and requests, as a new device would. */
        fun reset() {
            instance.abilities.clear()
            instance.states.clear()
            instance.requests.clear()
        }
    }
}
