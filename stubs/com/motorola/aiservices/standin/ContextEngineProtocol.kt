// Stand-in for the AI service app's context engine: answers ContextEngine's requests with its own
// reply codes, keeping the clients' context subscriptions.
package com.motorola.aiservices.standin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import com.motorola.aiservices.contextengine.common.DeviceSetting
import com.motorola.aiservices.contextengine.common.PlacesObject
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_CONTEXT_ID as REPLY_KEY_CONTEXT_ID
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_LEARNT_LOCATIONS_RESULT
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_MISSING_PERMISSIONS
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_PERMISSIONS_RESULT
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_STATUS
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_STATUS_CODE
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_SUPPORTED_CONTEXTS
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.KEY_SUPPORTED_PREDICATES
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_GET_LEARNT_LOCATIONS_RESULT
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_GRANT_URIS_RESULT
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_PERMISSIONS_QUERY_RESULT
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_QUERY_DEVICE_SETTINGS_RESULT
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_SUBSCRIBE_CONTEXT_RESPONSE
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_SUPPORTED_CONTEXTS
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_SUPPORTED_PREDICATES
import com.motorola.aiservices.sdk.contextengine.connection.ContextEngineMessageHandler.Companion.MSG_UNSUBSCRIBE_CONTEXT_RESPONSE
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.KEY_CLIENT_ID
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.KEY_CONTEXT_ID
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.KEY_CONTEXT_RULE
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.KEY_DEVICE_SETTINGS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.KEY_GRANT_URIS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.KEY_QUERY_PERMISSIONS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_GET_LEARNT_LOCATIONS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_GET_SUPPORTED_CONTEXTS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_GET_SUPPORTED_PREDICATES
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_GRANT_URI_PERMISSIONS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_HAS_PERMISSIONS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_QUERY_DEVICE_SETTINGS
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_SUBSCRIBE_CONTEXT
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing.Companion.MSG_UNSUBSCRIBE_CONTEXT
import com.motorola.aiservices.sdk.model.UseCase
import org.json.JSONObject

/**
 * A rule is subscribed when its context and predicates are ones the engine knows and the engine
 * holds the permissions its predicates need; otherwise the status names what is wrong or missing.
 * Device settings are read from the system settings, learnt places from the last known locations.
 */
class ContextEngineProtocol : Protocol {
    override val useCases = setOf(UseCase.CONTEXT_ENGINE)

    /** Each subscription's client and rule, by its context id. */
    private val subscriptions = HashMap<String, Pair<String, String>>()
    private var lastId = 0

    @Suppress("DEPRECATION")
    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val data = request.data
        val (what, answer) = when (request.what) {
            MSG_SUBSCRIBE_CONTEXT -> MSG_SUBSCRIBE_CONTEXT_RESPONSE to
                subscribe(context, data.getString(KEY_CONTEXT_RULE).orEmpty(), data.getString(KEY_CLIENT_ID).orEmpty())
            MSG_UNSUBSCRIBE_CONTEXT -> {
                val id = data.getString(KEY_CONTEXT_ID).orEmpty()
                val subscribed = subscriptions[id]?.first == data.getString(KEY_CLIENT_ID)
                if (subscribed) subscriptions.remove(id)
                MSG_UNSUBSCRIBE_CONTEXT_RESPONSE to status(if (subscribed) OK else NOT_SUBSCRIBED).apply { putString(REPLY_KEY_CONTEXT_ID, id) }
            }
            MSG_GET_SUPPORTED_CONTEXTS -> MSG_SUPPORTED_CONTEXTS to
                Bundle().apply { putStringArrayList(KEY_SUPPORTED_CONTEXTS, ArrayList(CONTEXTS)) }
            MSG_GET_SUPPORTED_PREDICATES -> MSG_SUPPORTED_PREDICATES to
                Bundle().apply { putStringArrayList(KEY_SUPPORTED_PREDICATES, ArrayList(PREDICATES.keys)) }
            MSG_HAS_PERMISSIONS -> MSG_PERMISSIONS_QUERY_RESULT to Bundle().apply {
                val asked = data.getStringArrayList(KEY_QUERY_PERMISSIONS).orEmpty()
                putIntegerArrayList(KEY_PERMISSIONS_RESULT, ArrayList(asked.map { context.checkSelfPermission(it) }))
            }
            MSG_GRANT_URI_PERMISSIONS -> {
                val uris = data.getParcelableArrayList<Uri>(KEY_GRANT_URIS).orEmpty()
                MSG_GRANT_URIS_RESULT to status(if (uris.isNotEmpty() && uris.all { it.scheme == "content" }) OK else UNSUPPORTED)
            }
            MSG_QUERY_DEVICE_SETTINGS -> MSG_QUERY_DEVICE_SETTINGS_RESULT to Bundle().apply {
                for (name in data.getStringArrayList(KEY_DEVICE_SETTINGS).orEmpty()) {
                    if (DeviceSetting.values().none { it.name == name }) continue
                    Settings.System.getString(context.contentResolver, name.lowercase())?.toIntOrNull()?.let { putInt(name, it) }
                }
            }
            MSG_GET_LEARNT_LOCATIONS -> MSG_GET_LEARNT_LOCATIONS_RESULT to
                Bundle().apply { putParcelableArrayList(KEY_LEARNT_LOCATIONS_RESULT, learntPlaces(context)) }
            else -> return false
        }
        request.replyTo.send(Message.obtain(null, what).also { it.data = answer })
        return true
    }

    private fun subscribe(context: Context, rule: String, clientId: String): Bundle {
        val json = runCatching { JSONObject(rule) }.getOrNull()
        val predicates = json?.optJSONArray("predicates")?.let { list -> List(list.length()) { list.getString(it) } }
        if (json?.optString("context") !in CONTEXTS || predicates == null || predicates.any { it !in PREDICATES }) {
            return status(UNSUPPORTED)
        }
        val missing = predicates.mapNotNull { PREDICATES[it] }.distinct()
            .filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            return status(MISSING_PERMISSIONS).apply { putStringArrayList(KEY_MISSING_PERMISSIONS, ArrayList(missing)) }
        }
        val id = subscriptions.entries.firstOrNull { it.value == clientId to rule }?.key
            ?: "${++lastId}".also { subscriptions[it] = clientId to rule }
        return status(OK).apply { putString(REPLY_KEY_CONTEXT_ID, id) }
    }

    /** Where the device last was, by each location provider, once the engine may know it. */
    private fun learntPlaces(context: Context): ArrayList<PlacesObject> {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ArrayList()
        }
        val locations = context.getSystemService(LocationManager::class.java)
        return locations.getProviders(true).mapNotNull { locations.getLastKnownLocation(it) }
            .map { PlacesObject(it.latitude, it.longitude) }.distinct().toCollection(ArrayList())
    }

    /** Succeeded with no code, else failed with [code]. */
    private fun status(code: Int) = Bundle().apply {
        putInt(KEY_STATUS, if (code == OK) SUCCEEDED else FAILED)
        putInt(KEY_STATUS_CODE, code)
    }

    private companion object {
        const val SUCCEEDED = 0
        const val FAILED = 1

        // Status codes; 2 is what the SDK reads when a reply has none.
        const val OK = 0
        const val MISSING_PERMISSIONS = 1
        const val UNSUPPORTED = 3
        const val NOT_SUBSCRIBED = 4

        val CONTEXTS = listOf("home", "work", "commute", "sleep")

        /** Each predicate, and the permission the engine needs to follow it. */
        val PREDICATES = linkedMapOf(
            "charging" to null,
            "headset_connected" to null,
            "screen_on" to null,
            "at_location" to Manifest.permission.ACCESS_FINE_LOCATION,
            "app_in_foreground" to Manifest.permission.PACKAGE_USAGE_STATS,
        )
    }
}
