package com.motorola.aiservices.sdk.contextengine.callback

import android.os.Bundle
import com.motorola.aiservices.contextengine.common.PlacesObject
import com.motorola.aiservices.contextengine.common.Status
import com.motorola.aiservices.sdk.connection.AIConnectionState

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.contextengine.api.ContextEngine]. */
interface ContextEngineCallback {
    fun onBindResult(connectionState: AIConnectionState)

    fun onSubscribeContextResult(status: Status)

    fun onUnsubscribeContextResult(status: Status)

    fun onGetSupportedPredicates(supportedPredicates: ArrayList<String>)

    fun onGetSupportedContexts(supportedContexts: ArrayList<String>)

    /** Each requested setting's value, under the setting's name. */
    fun onDeviceSettingsQueryResult(settingsResult: Bundle)

    /** One PackageManager grant result per permission asked about, in the same order. */
    fun onPermissionResult(result: ArrayList<Int>)

    fun onGrantUriPermissionResult(status: Status)

    fun onGetLearntLocationsResult(places: ArrayList<PlacesObject>)
}
