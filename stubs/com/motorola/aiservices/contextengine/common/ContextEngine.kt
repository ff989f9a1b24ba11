// Stand-in for the AI service app's shared context-engine classes: a context rule, the device
// settings it reports, a learnt place and the status of a request.
package com.motorola.aiservices.contextengine.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/** The [context] a client wants to follow, holding while all its [predicates] hold. */
@Parcelize
data class ContextRule(val context: String, val predicates: List<String>) : Parcelable {
    /** The rule as the service reads it: a JSON object with `context` and `predicates`. */
    fun build(): String = JSONObject().put("context", context).put("predicates", JSONArray(predicates)).toString()
}

/** Device settings the context engine reports, named as their system settings in upper case. */
enum class DeviceSetting { SCREEN_BRIGHTNESS, SCREEN_OFF_TIMEOUT, ACCELEROMETER_ROTATION }

/** A place the device has been, by its coordinates. */
@Parcelize
data class PlacesObject(val latitude: Double, val longitude: Double) : Parcelable

/**
 * The outcome of a request: [status] and its [statusCode]; for a subscription, the [contextId] it
 * has and the [missingPermissions] the service needs for it.
 */
@Parcelize
data class Status(
    val status: Int,
    val statusCode: Int,
    val contextId: String?,
    val missingPermissions: ArrayList<String>?,
) : Parcelable
