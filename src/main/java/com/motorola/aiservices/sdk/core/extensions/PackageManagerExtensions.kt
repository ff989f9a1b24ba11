package com.motorola.aiservices.sdk.core.extensions

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

/**
 * Determines if a service intent can be called using the current [PackageManager].
 * 
 * @param intent The [Intent] of the service to check.
 * @return `true` if there are services matching the intent, `false` otherwise.
 */
@SuppressLint("QueryPermissionsNeeded")
fun PackageManager.isServiceIntentCallable(intent: Intent): Boolean {
    // Query the system for services matching the given intent
    val services: List<ResolveInfo> = queryIntentServices(intent, 0)
    // Return true if there are any matching services
    return services.size > 0
}
