/*
 * Reads the learnt-locations reply as a list of `PlacesObject`, logs each entry in debug builds
 * and hands the list to `onResult`.
 */
package com.motorola.aiservices.sdk.contextengine.connection

import android.os.Message
import android.util.Log
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.contextengine.common.PlacesObject
import com.motorola.aiservices.sdk.core.log.Logger

internal class GetLearntLocationsResponseHandler(private val onResult: (ArrayList<PlacesObject>) -> Unit) :
    ContextEngineMessageHandler() {

    @HardCouplingLogic
    override fun handleResponse(message: Message): Boolean {
        return when (message.what) {
            // The bundle's class loader is set before reading so the parcelables can be rebuilt. A
            // missing key becomes an empty list, so `onResult` is called for every reply with this
            // code.
            MSG_GET_LEARNT_LOCATIONS_RESULT -> {
                (message.data.apply { classLoader = PlacesObject::class.java.classLoader }
                    .getParcelableArrayList<PlacesObject>(KEY_LEARNT_LOCATIONS_RESULT)
                    ?: ArrayList())
                    .onEach { place ->
                        if (place != null) {
                            // Null entries are only skipped for logging and stay in the list that
                            // is passed on.
                            if (Logger.DEBUG) {
                                Log.d(Logger.tag, "place:$place")
                            }
                        }
                    }
                    .run { onResult(this) }
                true
            }
            else -> {
                false
            }
        }
    }
}
