package com.motorola.aiservices.sdk.contextengine.api

import io.reactivex.rxjava3.disposables.Disposable

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.util.Log

import com.motorola.aiservices.contextengine.common.ContextRule
import com.motorola.aiservices.contextengine.common.DeviceSetting
import com.motorola.aiservices.contextengine.common.PlacesObject
import com.motorola.aiservices.contextengine.common.Status
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.contextengine.callback.ContextEngineCallback
import com.motorola.aiservices.sdk.contextengine.messaging.ContextEngineMessagePreparing
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.model.UseCase

import java.util.ArrayList

/**
 * A class to provide APIs to the context engine feature.
 *
 * @property context the context used to connect to the AI service
 */
class ContextEngine constructor(private val context: Context) {

    companion object {
        /**
         * The permission request UI is an explicit component inside this package, so these intents
         * only resolve where that app is installed.
         */
        const val PACKAGE_NAME = "com.motorola.aiservices"
        const val REQ_PERMISSION_ACTIVITY =
            "com.motorola.mya.semantic.ui.screen.RequestPermissionActivity"

        /**
         * These extra keys are read by the request permission activity and must match its names
         * exactly.
         */
        const val EXTRA_PERMISSION_LIST = "extra_permission_list"
        const val EXTRA_BACKGROUND_LOC_PERMISSION = "extra_is_background_location_permission"
        const val EXTRA_SETTING_PERMISSION = "extra_setting_permission"
        const val EXTRA_IS_SETTING_PERMISSION = "extra_is_setting_permission"
        const val EXTRA_REQUEST_PERMISSION_MESSAGE = "extra_request_permission_message"
    }

    /**
     * Each ContextEngine owns its own connection, so binding and unbinding one instance does not
     * affect another.
     */
    private val connection = AiServiceConnectionMessengerImpl(context)

    // Message Preparing
    private val messagePreparing = ContextEngineMessagePreparing()

    // Subscription to the AI service connection state, disposed on unbind
    private var connectObservable: Disposable? = null

    // APIs callback
    private var contextEngineCallback: ContextEngineCallback? = null

    /**
     * Results are routed through the stored callback. If bindToService was never called, the
     * result is dropped.
     */
    private fun onSubscribeResult(status: Status) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onResult")
        contextEngineCallback?.onSubscribeContextResult(status)
    }

    private fun onUnsubscribeResult(status: Status) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onResult")
        contextEngineCallback?.onUnsubscribeContextResult(status)
    }

    /**
     * Bind to the context engine service through the global AI connection.
     *
     * @param callback the callback providing client different events response
     */
    fun bindToService(callback: ContextEngineCallback) {
        // Stored before binding so that replies and state updates arriving right after the bind
        // find a callback to deliver to.
        contextEngineCallback = callback
        connection.bindToService(UseCase.CONTEXT_ENGINE.getIntent())
        connectObservable?.dispose()
        // subscribe to state updates (on next, on error)
        connectObservable = connection.getState().subscribe(
            { state ->
                callback.onBindResult(state)
            },
            { ex ->
                Log.e(Logger.tag, "Exception on bind state update: ${ex.message}")
            })
    }

    /**
     * Unbind to the context engine service through the global AI connection.
     */
    fun unbindFromService() {
        // Reported by hand because the state subscription is disposed just below, so the callback
        // never sees a later state. The callback itself stays set, so replies already in flight
        // still reach it.
        contextEngineCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    /**
     * Subscribe to a context from context engine.
     *
     * @param contextRule the context rule
     * @param clientId the client id
     */
    @Throws(RemoteException::class)
    fun subscribeContext(
        contextRule: ContextRule,
        clientId: String
    ) {
        // The rule is built at call time, so later changes to contextRule are not part of this
        // subscription.
        val msg = messagePreparing.prepareSubscribeMessage(
            contextRule.build(),
            clientId,
            ::onSubscribeResult
        )
        // When no binder is available, the message is dropped without an error and no result
        // callback will fire; RemoteException from send propagates to the caller.
        connection.getBinder()?.send(msg)
    }

    /**
     * Unsubscribe to the context.
     *
     * @param contextId the context id
     * @param clientId the client id
     */
    @Throws(RemoteException::class)
    fun unsubscribeContext(
        contextId: String,
        clientId: String
    ) {
        // The reply arrives asynchronously through onUnsubscribeResult, not as a return value.
        val msg = messagePreparing.prepareUnsubscribeMessage(
            contextId,
            clientId,
            ::onUnsubscribeResult
        )
        connection.getBinder()?.send(msg)
    }

    /**
     * Get the supported predicates from context engine.
     *
     */
    @Throws(RemoteException::class)
    fun getSupportedPredicates() {
        val msg = messagePreparing.prepareGetSupportedPredicates(::onGetSupportedPredicates)
        connection.getBinder()?.send(msg)
    }

    /**
     * Like the other reply handlers, this forwards to the client callback or does nothing when
     * none is set.
     */
    private fun onGetSupportedPredicates(supportedPredicates: ArrayList<String>) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onGetSupportedPredicates")

        contextEngineCallback?.onGetSupportedPredicates(supportedPredicates)
    }

    /**
     * Get the supported contexts from context engine.
     */
    @Throws(RemoteException::class)
    fun getSupportedContexts() {
        val msg = messagePreparing.prepareGetSupportedContexts(::onGetSupportedContexts)
        connection.getBinder()?.send(msg)
    }

    private fun onGetSupportedContexts(supportedContexts: ArrayList<String>) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onGetSupportedContexts")

        contextEngineCallback?.onGetSupportedContexts(supportedContexts)
    }

    /**
     * Get the device settings from context engine.
     *
     * @param deviceSettings the device settings
     */
    @Throws(RemoteException::class)
    fun getDeviceSettings(deviceSettings: ArrayList<DeviceSetting>) {
        // The reply is a Bundle delivered to onDeviceSettingsQueryResult. Its keys depend on the
        // requested settings.
        val msg =
            messagePreparing.prepareDeviceSettingsQuery(deviceSettings, ::onDeviceSettingsQueryResult)
        connection.getBinder()?.send(msg)
    }

    private fun onDeviceSettingsQueryResult(settingsResult: Bundle) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onDeviceSettingsQueryResult")

        contextEngineCallback?.onDeviceSettingsQueryResult(settingsResult)
    }

    /**
     * Check the permissions through context engine.
     *
     * @param permissions the permission list
     */
    @Throws(RemoteException::class)
    fun checkPermissions(permissions: ArrayList<String>) {
        // The result list comes back through onPermissionResult as integers, one per requested
        // permission as delivered by the service.
        val msg = messagePreparing.prepareCheckPermissions(permissions, ::onPermissionResult)
        connection.getBinder()?.send(msg)
    }

    private fun onPermissionResult(result: ArrayList<Int>) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onPermissionResult")

        contextEngineCallback?.onPermissionResult(result)
    }

    /**
     * Grant the permission of Uri.
     *
     * @param uris the Uri List
     */
    @Throws(RemoteException::class)
    fun grantUriPermission(uris: ArrayList<Uri>) {
        val msg = messagePreparing.prepareGrantUriPermission(uris, ::onGrantUriPermissionResult)
        connection.getBinder()?.send(msg)
    }

    private fun onGrantUriPermissionResult(status: Status) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onGrantUriPermissionResult")

        contextEngineCallback?.onGrantUriPermissionResult(status)
    }

    /**
     * Get the Learnt Locations.
     */
    @Throws(RemoteException::class)
    fun getLearntLocations() {
        val msg = messagePreparing.prepareGetLearntLocations(::onGetLearntLocationsResult)
        connection.getBinder()?.send(msg)
    }

    /**
     * Get the intent to request app usage permissions for the calling application
     *
     * @param message the message to the user to show in Request Permission UI
     * @return Intent to start the request permission UI, null if the passed message param is empty
     */
    fun getAppUsagePermissionsIntent(message: String): Intent? {
        // An empty message yields no intent, so callers must handle null before starting an
        // activity.
        if (message.isEmpty()) return null

        return Intent().apply {
            component = ComponentName(PACKAGE_NAME, REQ_PERMISSION_ACTIVITY)
            putExtra(EXTRA_REQUEST_PERMISSION_MESSAGE, message)
            // Usage access is granted from system settings rather than a runtime dialog, which is
            // why the setting flag is set.
            putExtra(EXTRA_SETTING_PERMISSION, Manifest.permission.PACKAGE_USAGE_STATS)
            putExtra(EXTRA_IS_SETTING_PERMISSION, true)
        }
    }

    /**
     * Get the intent to request background location permission for the calling application
     *
     * @param message the message to the user to show in Request Permission UI
     * @return Intent to start the request permission UI, null if the passed message param is empty
     */
    fun getBackgroundLocAccessIntent(message: String): Intent? {
        if (message.isEmpty()) return null

        return Intent().apply {
            component = ComponentName(PACKAGE_NAME, REQ_PERMISSION_ACTIVITY)
            putExtra(EXTRA_REQUEST_PERMISSION_MESSAGE, message)
            // Background location takes a flag instead of a permission list.
            putExtra(EXTRA_BACKGROUND_LOC_PERMISSION, true)
        }
    }

    /**
     * Get the intent which requests given permission list for the calling application.
     *
     * @param permissions the permissions array to request.
     * @return the intent to start the request permission UI, null if the given list is empty.
     */
    fun getPermissionsRequestIntent(permissions: Array<String>): Intent? {
        // A non-empty array is passed as a String array extra. Duplicates are passed through
        // unchanged.
        if (permissions.isEmpty()) return null

        return Intent().apply {
            component = ComponentName(PACKAGE_NAME, REQ_PERMISSION_ACTIVITY)
            putExtra(
                EXTRA_PERMISSION_LIST,
                permissions
            )
        }
    }

    private fun onGetLearntLocationsResult(places: ArrayList<PlacesObject>) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onGetLearntLocationsResult")

        contextEngineCallback?.onGetLearntLocationsResult(places)
    }
}
