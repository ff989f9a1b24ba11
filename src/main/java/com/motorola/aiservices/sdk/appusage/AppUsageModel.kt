/*
 * Connects an app to the AI service's app-usage use case over a messenger connection and turns the
 * service's replies into calls on one stored AppUsageCallback. Status and version are read
 * straight from the data provider, not through the messenger. bindToService must come first: it
 * stores the callback and subscribes to connection-state changes. Each request method builds a
 * message whose reply lambdas route to the private handlers, which forward to that callback.
 * unbindFromService reports DISCONNECTED, unbinds and ends the state subscription.
 */
package com.motorola.aiservices.sdk.appusage

import io.reactivex.rxjava3.disposables.Disposable
import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.RemoteException
import android.util.Log
import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.callback.AppUsageCallback
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.appusage.message.AppUsageMessage
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import java.io.IOException

/**
 * Thin data-forwarding layer between application code and the central AI Service.
 *
 * Through this model layer data received from the application is transformed into a Message
 * consumable by the AIService and sent using a Messenger. Similarly data received from the
 * AIService is transformed into callbacks to be returned to the application.
 */
class AppUsageModel @Throws(PackageManager.NameNotFoundException::class) constructor(private val context: Context) {

    /**
     * Every request is sent through its binder with a safe call, so while the binder is null a
     * request is silently dropped and no callback fires.
     */
    private val connection: AiServiceConnectionMessengerImpl

    private val messagePreparing: AppUsageMessage
    private val dataProvider: AiServiceDataProvider

    /**
     * Subscription to connection-state updates; it is replaced on each bind and disposed on
     * unbind.
     */
    private var connectObservable: Disposable? = null
    /**
     * Set only by bindToService; until then every reply handler below forwards nothing.
     */
    private var appUsageCallback: AppUsageCallback? = null

    init {
        connection = AiServiceConnectionMessengerImpl(context)
        messagePreparing = AppUsageMessage()
        dataProvider = AiServiceDataProvider(context)
    }

    /**
     * Queries the provider for the APP_USAGE use case and returns only the status field of the
     * result.
     */
    @Throws(IOException::class)
    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.APP_USAGE).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.APP_USAGE).version
    }

    /**
     * Each handler from here to onUnsubscribeError logs when Logger.DEBUG is on and passes its
     * arguments to the stored callback unchanged.
     */
    private fun onPermissionError(errorInfo: ErrorInfo?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onPermissionError")
        appUsageCallback?.onPermissionError(errorInfo)
    }

    private fun onPermissionsResult(hashMap: HashMap<String, Int>) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onPermissionsResult")
        appUsageCallback?.onPermissionsResult(hashMap)
    }

    private fun onPredict(
        appUsageStatus: AppUsageStatus,
        arrayList: ArrayList<PredictedApp>
    ) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onPredict")
        appUsageCallback?.onPredict(appUsageStatus, arrayList)
    }

    private fun onPredictError(errorInfo: ErrorInfo?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onPredictError")
        appUsageCallback?.onPredictError(errorInfo)
    }

    private fun onSubscribe(appUsageStatus: AppUsageStatus, hashMap: HashMap<String, Int>?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onSubscribe")
        appUsageCallback?.onSubscribe(appUsageStatus, hashMap)
    }

    private fun onSubscribeError(errorInfo: ErrorInfo?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onSubscribeError")
        appUsageCallback?.onSubscribeError(errorInfo)
    }

    private fun onUnsubscribe(appUsageStatus: AppUsageStatus) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onUnsubscribe")
        appUsageCallback?.onUnsubscribe(appUsageStatus)
    }

    private fun onUnsubscribeError(error: ErrorInfo?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onUnsubscribeError")
        appUsageCallback?.onUnsubscribeError(error)
    }

    /**
     * The optional flag and window time are passed unchanged to the connection's own bind call.
     */
    fun bindToService(
        callback: AppUsageCallback,
        bindingToExistingProcessEnabled: Boolean = false,
        windowTimeMs: Int? = null,
    ) {
        // Stored before binding so later replies reach this callback; a second bind replaces the
        // earlier callback for every reply handler.
        appUsageCallback = callback

        // Attempt to bind to the AIService
        if (Logger.DEBUG) Log.d(Logger.tag, "Binding to App Usage handler")
        connection.bindToService(UseCase.APP_USAGE.intent, bindingToExistingProcessEnabled, windowTimeMs)

        // Disposing the previous subscription first stops repeated binds from leaving an older
        // callback still receiving state updates.
        connectObservable?.dispose()
        // Observe changes to the AIService connection state
        connectObservable = connection.state
            .subscribe(
                { aIConnectionState -> callback.onBindResult(aIConnectionState) },
                { throwable ->
                    Log.e(
                        Logger.tag,
                        "Exception on bind state update: " + throwable.message
                    )
                }
            )
    }

    @Throws(RemoteException::class)
    fun checkPermissions() {
        // The two lambdas are handed to the message builder; the service's answer later arrives
        // through onPermissionsResult or onPermissionError.
        val message = messagePreparing.prepareCheckPermissions(
            { items -> this.onPermissionsResult(items) },
            { error -> this.onPermissionError(error) },
            context
        )
        connection.binder?.send(message)
    }

    fun getAppUsagePermissionsIntent(message: String): Intent? {
        // An empty message yields no intent at all rather than a request screen with blank text.
        if (message.isEmpty()) return null
        return Intent().apply {
            component = ComponentName(
                "com.motorola.aiservices",
                "com.motorola.mya.semantic.ui.screen.RequestPermissionActivity"
            )
            putExtra("extra_request_permission_message", message)
            // These extras ask the service's permission screen to request usage-stats access as a
            // settings permission, not as a runtime grant.
            putExtra("extra_setting_permission", Manifest.permission.PACKAGE_USAGE_STATS)
            putExtra("extra_is_setting_permission", true)
        }
    }

    fun getBtPermissionsRequestIntent(): Intent? {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31, S), so older
        // releases get null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissionList = listOf(Manifest.permission.BLUETOOTH_CONNECT)
            Intent().apply {
                component = ComponentName(
                    "com.motorola.aiservices",
                    "com.motorola.mya.semantic.ui.screen.RequestPermissionActivity"
                )
                putExtra("extra_permission_list", permissionList.toTypedArray())
            }
        } else {
            null
        }
    }

    @Throws(RemoteException::class)
    fun predict(timeToPredictMillis: Long = 0) {

        // Non-positive times are sent as 0.
        val timeToPredict = if (timeToPredictMillis > 0) timeToPredictMillis else 0L

        // The clamped time is sent, for example -5 gives 0 and 60000 stays 60000; replies come
        // back through onPredict or onPredictError.
        val message = messagePreparing.preparePredictMessage(
            timeToPredict,
            { status, predictedApps -> this.onPredict(status, predictedApps) },
            { error -> this.onPredictError(error) },
            context,
        )

        if (Logger.DEBUG) Log.d(Logger.tag, "Sending Predict request to App Usage handler")
        connection.binder?.send(message)
    }

    @Throws(RemoteException::class)
    fun resetModel() {
        // The reset message carries no reply lambdas, so no callback reports whether the reset
        // took effect.
        val message = messagePreparing.prepareResetModelMessage(context)

        if (Logger.DEBUG) Log.d(Logger.tag, "Sending reset App Usage model request to handler")
        connection.binder?.send(message)
    }

    @Throws(RemoteException::class)
    fun subscribe() {
        if (Logger.DEBUG) Log.d(Logger.tag, "Sending subscribe request to App Usage handler")

        // A successful subscribe reply carries a status and a map of String to Int that may be
        // null; both reach the callback unchanged.
        val message = messagePreparing.prepareSubscribeMessage(
            { appUsageStatus, hashMap -> this.onSubscribe(appUsageStatus, hashMap) },
            { error -> this.onSubscribeError(error) },
            context
        )
        connection.binder?.send(message)
    }

    fun unbindFromService() {
        if (Logger.DEBUG) Log.d(Logger.tag, "Unbinding from App Usage handler")
        // The callback hears DISCONNECTED directly, before unbinding. The state subscription is
        // disposed only after unbinding, so a state emitted while unbinding can still reach the
        // callback.
        appUsageCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    @Throws(RemoteException::class)
    fun unsubscribe() {
        // Replies are routed to onUnsubscribe or onUnsubscribeError, and each forwards to
        // whichever callback is stored when the reply arrives.
        val message = messagePreparing.prepareUnsubscribeMessage(
            { status -> this.onUnsubscribe(status) },
            { error -> this.onUnsubscribeError(error) },
            context
        )
        if (Logger.DEBUG) Log.d(Logger.tag, "Sending unsubscribe request to App Usage handler")
        connection.binder?.send(message)
    }
}
