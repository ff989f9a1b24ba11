/*
 * Builds the android.os.Message requests sent over Messenger IPC to a context-engine service, one
 * per operation. Each prepare method takes a pooled Message whose what field is a code from the
 * companion object. Where the operation has arguments, it puts them in a new Bundle under the KEY
 * constants. It then sets replyTo to a Messenger wrapping a response handler built around the
 * caller's onResult callback. The class keeps no state, and no method sends the Message it
 * returns.
 */
package com.motorola.aiservices.sdk.contextengine.messaging

import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.contextengine.common.DeviceSetting
import com.motorola.aiservices.contextengine.common.PlacesObject
import com.motorola.aiservices.contextengine.common.Status
import com.motorola.aiservices.sdk.contextengine.connection.GetLearntLocationsResponseHandler
import com.motorola.aiservices.sdk.contextengine.connection.GrantUriPermissionResponseHandler
import com.motorola.aiservices.sdk.contextengine.connection.HasPermissionsResponseHandler
import com.motorola.aiservices.sdk.contextengine.connection.QueryDeviceSettingsResponseHandler
import com.motorola.aiservices.sdk.contextengine.connection.SubscribeContextResponseHandler
import com.motorola.aiservices.sdk.contextengine.connection.SupportedContextsResponseHandler
import com.motorola.aiservices.sdk.contextengine.connection.SupportedPredicatesResponseHandler

class ContextEngineMessagePreparing {
    companion object {
        /**
         * These values become Message.what on each request. They are not contiguous, so give any
         * new code an explicit value that does not collide with these.
         */
        internal const val MSG_SUBSCRIBE_CONTEXT = 100
        internal const val MSG_UNSUBSCRIBE_CONTEXT = 101
        internal const val MSG_GET_SUPPORTED_CONTEXTS = 102
        internal const val MSG_GET_SUPPORTED_PREDICATES = 103
        internal const val MSG_HAS_PERMISSIONS = 109
        internal const val MSG_GRANT_URI_PERMISSIONS = 111
        internal const val MSG_QUERY_DEVICE_SETTINGS = 113
        internal const val MSG_GET_LEARNT_LOCATIONS = 115

        /**
         * Bundle keys under which request arguments are stored. Changing a string changes what the
         * receiving side must read.
         */
        internal const val KEY_QUERY_PERMISSIONS = "permissions_query"
        internal const val KEY_CONTEXT_RULE = "context_rule"
        internal const val KEY_CLIENT_ID = "client_id"
        internal const val KEY_CONTEXT_ID = "context_id"
        internal const val KEY_DEVICE_SETTINGS = "device_settings"
        internal const val KEY_GRANT_URIS = "grant_uris"
    }

    @HardCouplingLogic
    fun prepareSubscribeMessage(
        contextRule: String,
        clientId: String,
        onResult: (Status) -> Unit
    ): Message {
        // Message.obtain takes a recycled Message from the global pool with a null target Handler
        // and what set to the subscribe code.
        val message = Message.obtain(null, MSG_SUBSCRIBE_CONTEXT)

        val bundle = Bundle()
        bundle.apply {
            putString(KEY_CONTEXT_RULE, contextRule)
            putString(KEY_CLIENT_ID, clientId)
        }

        message.data = bundle

        val subscribeContextResponseHandler = SubscribeContextResponseHandler(onResult)
        // A new handler and Messenger are made per call, so each request carries its own callback.
        // The reply to this Messenger reaches onResult as a Status.
        message.replyTo = Messenger(subscribeContextResponseHandler)

        return message
    }

    @HardCouplingLogic
    fun prepareUnsubscribeMessage(
        contextId: String,
        clientId: String,
        onResult: (Status) -> Unit
    ): Message {
        val message = Message.obtain(null, MSG_UNSUBSCRIBE_CONTEXT)

        val bundle = Bundle()
        bundle.apply {
            putString(KEY_CONTEXT_ID, contextId)
            putString(KEY_CLIENT_ID, clientId)
        }

        message.data = bundle

        // The unsubscribe reply uses the same handler class as subscribe, so it is decoded the
        // same way and also yields a Status.
        val subscribeContextResponseHandler = SubscribeContextResponseHandler(onResult)
        message.replyTo = Messenger(subscribeContextResponseHandler)

        return message
    }

    @HardCouplingLogic
    fun prepareGetSupportedContexts(onResult: (ArrayList<String>) -> Unit): Message {
        // This request has no Bundle; it carries only the what code and the replyTo Messenger.
        val message = Message.obtain(null, MSG_GET_SUPPORTED_CONTEXTS)

        val supportedContextsResponseHandler = SupportedContextsResponseHandler(onResult)
        message.replyTo = Messenger(supportedContextsResponseHandler)

        return message
    }

    @HardCouplingLogic
    fun prepareGetSupportedPredicates(onResult: (ArrayList<String>) -> Unit): Message {
        val message = Message.obtain(null, MSG_GET_SUPPORTED_PREDICATES)

        val supportedPredicatesResponseHandler =
            SupportedPredicatesResponseHandler(onResult)
        message.replyTo = Messenger(supportedPredicatesResponseHandler)

        return message
    }

    @HardCouplingLogic
    fun prepareCheckPermissions(
        permissionsQuery: ArrayList<String>,
        onResult: (ArrayList<Int>) -> Unit
    ): Message {
        val message = Message.obtain(null, MSG_HAS_PERMISSIONS)

        val bundle = Bundle()
        // The permission names go as a string array list. The reply is a list of Int values passed
        // to onResult.
        bundle.putStringArrayList(KEY_QUERY_PERMISSIONS, permissionsQuery)
        message.data = bundle

        val hasPermissionResponseHandler = HasPermissionsResponseHandler(onResult)
        message.replyTo = Messenger(hasPermissionResponseHandler)

        return message
    }

    @HardCouplingLogic
    fun prepareGrantUriPermission(
        uriList: ArrayList<Uri>,
        onResult: (Status) -> Unit
    ): Message {
        val message = Message.obtain(null, MSG_GRANT_URI_PERMISSIONS)

        val bundle = Bundle()
        // Uri is Parcelable, so the list can be stored in the Bundle as a parcelable array list.
        bundle.putParcelableArrayList(KEY_GRANT_URIS, uriList)
        message.data = bundle

        val grantUriPermissionResponseHandler =
            GrantUriPermissionResponseHandler(onResult)
        message.replyTo = Messenger(grantUriPermissionResponseHandler)

        return message
    }

    @HardCouplingLogic
    fun prepareDeviceSettingsQuery(
        deviceSettings: ArrayList<DeviceSetting>,
        onResult: (Bundle) -> Unit
    ): Message {
        val message = Message.obtain(null, MSG_QUERY_DEVICE_SETTINGS)

        val bundle = Bundle()
        // Only each setting's name string is sent, in input order. An empty input still stores an
        // empty list under the key, not a missing entry.
        bundle.putStringArrayList(KEY_DEVICE_SETTINGS,
            ArrayList<String?>().apply {
                deviceSettings.forEach {
                    add(it.name)
                }
            })
        message.data = bundle

        val queryDeviceSettingsResponseHandler =
            QueryDeviceSettingsResponseHandler(onResult)
        message.replyTo = Messenger(queryDeviceSettingsResponseHandler)

        return message
    }

    @HardCouplingLogic
    fun prepareGetLearntLocations(onResult: (ArrayList<PlacesObject>) -> Unit): Message {
        // Like the supported-contexts request, this one has no arguments. The reply is delivered
        // as a list of PlacesObject.
        val message = Message.obtain(null, MSG_GET_LEARNT_LOCATIONS)

        val getLearntLocationsResponseHandler =
            GetLearntLocationsResponseHandler(onResult)
        message.replyTo = Messenger(getLearntLocationsResponseHandler)

        return message
    }
}
