// Stand-in for the vendor framework's settings provider (com.motorola.android.provider), which
// exists only on the vendor's firmware. Its Global and Secure tables are kept in the platform's
// own Settings.Global and Settings.Secure tables.
package com.motorola.android.provider

import android.content.ContentResolver
import android.provider.Settings

object MotorolaSettings {
    object Global {
        @JvmStatic
        fun getString(resolver: ContentResolver, name: String): String? =
            Settings.Global.getString(resolver, name)
    }

    object Secure {
        @JvmStatic
        fun getInt(resolver: ContentResolver, name: String, def: Int): Int =
            Settings.Secure.getInt(resolver, name, def)

        @JvmStatic
        fun putInt(resolver: ContentResolver, name: String, value: Int): Boolean =
            Settings.Secure.putInt(resolver, name, value)
    }
}
