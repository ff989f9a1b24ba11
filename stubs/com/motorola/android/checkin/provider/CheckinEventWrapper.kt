// Stand-in for the vendor firmware's check-in event writer (com.motorola.android.checkin), which
// uploads usage events from the device. Here a published event is kept in [published], in order,
// as the tag, the event name, the version and its values.
package com.motorola.android.checkin.provider

import android.content.ContentResolver

class CheckinEventWrapper(private val tag: String, private val eventName: String, private val version: String) {
    private val values = LinkedHashMap<String, String>()

    fun setValue(key: String, value: String) {
        values[key] = value
    }

    fun publish(resolver: ContentResolver) {
        published.add(listOf(tag, eventName, version) to LinkedHashMap(values))
    }

    companion object {
        val published = mutableListOf<Pair<List<String>, Map<String, String>>>()
    }
}
