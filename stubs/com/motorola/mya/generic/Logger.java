// Stand-in for the older engine app's (com.motorola.moto) client-library logger, which its helper
// classes in com.motorola.mya.generic call.
package com.motorola.mya.generic;

import android.util.Log;

public final class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
