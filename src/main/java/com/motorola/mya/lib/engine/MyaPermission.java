package com.motorola.mya.lib.engine;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Builds intents for the permission request screen in com.motorola.moto. Callers start them.
 */
public class MyaPermission {
    public static final String PACKAGE_NAME = "com.motorola.moto";
    public static final String REQUEST_PERMISSION_ACTIVITY_CLASS_NAME = "com.motorola.mya.semantic.ui.screen.RequestPermissionActivity";

    /**
     * Pass the permissions to Request Permission Activity in com.motorola.mya.semantic package.
     *
     * @param permissions
     * @return the Intent to start with startActivity(), or null if no permissions are given
     */
    public static Intent getMayaPermissionsRequestIntent(String[] permissions) {
        // Returns null for a null or empty array, so callers must check before startActivity.
        if (permissions == null || permissions.length == 0) return null;
        Intent intent = new Intent();
        // An explicit component, so startActivity throws ActivityNotFoundException if that package
        // or class is absent.
        intent.setComponent(new ComponentName(
                PACKAGE_NAME, REQUEST_PERMISSION_ACTIVITY_CLASS_NAME));
        intent.putExtra("extra_permission_list", permissions);
        return intent;
    }

    /**
     * Pass the permission message to Request Permission Activity in com.motorola.mya.semantic package,
     * asking for the PACKAGE_USAGE_STATS setting permission.
     *
     * @param permissionMessage
     * @return the Intent to start with startActivity(), or null if the message is empty
     */
    public static Intent getAppUsagePermissionsRequestIntent(String permissionMessage) {
        if (permissionMessage == null || permissionMessage.isEmpty()) return null;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                PACKAGE_NAME, REQUEST_PERMISSION_ACTIVITY_CLASS_NAME));
        intent.putExtra("extra_request_permission_message", permissionMessage);
        // Settings-permission requests send the permission name and a true flag instead of
        // extra_permission_list.
        intent.putExtra("extra_setting_permission", Manifest.permission.PACKAGE_USAGE_STATS);
        intent.putExtra("extra_is_setting_permission", true);
        return intent;
    }

    /**
     * Pass the permission message to Request Permission Activity in com.motorola.mya.semantic package,
     * asking for the notification listener setting permission.
     *
     * @param permissionMessage
     * @return the Intent to start with startActivity(), or null if the message is empty
     */
    public static Intent getNotificationPermissionsRequestIntent(String permissionMessage) {
        if (permissionMessage == null || permissionMessage.isEmpty()) return null;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                PACKAGE_NAME, REQUEST_PERMISSION_ACTIVITY_CLASS_NAME));
        intent.putExtra("extra_request_permission_message", permissionMessage);
        // Same extras as the usage-stats request, differing only in the permission named.
        intent.putExtra("extra_setting_permission", Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
        intent.putExtra("extra_is_setting_permission", true);
        return intent;
    }

    /**
     * Opens the auto-revoke permissions screen for com.motorola.moto.
     *
     * @param context - App context used to start Intent.
     * @return true if the screen was started
     */
    public static boolean disableMayaHibernation(Context context) {
        // Below Android 12 (S) nothing is started and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                Intent intent = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS);
                // The URI selects the app, e.g. package:com.motorola.moto.
                Uri uri = Uri.fromParts("package", PACKAGE_NAME, null);
                intent.setData(uri);
                // Outside an Activity the screen can only be started in a task of its own.
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch(ActivityNotFoundException e) {
                Log.e(MyaPermission.class.getSimpleName(), "Moto App Info screen could not be found");
            }
        }
        return false;
    }

    public static Intent getDisableAutoRevokeIntent(String permissionMessage) {
        // Checked before the version test; below S the result is also null.
        if(permissionMessage == null || permissionMessage.isEmpty()) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    PACKAGE_NAME,
                    REQUEST_PERMISSION_ACTIVITY_CLASS_NAME));
            intent.putExtra("extra_request_permission_message", permissionMessage);
            // A package-specific name rather than a Manifest permission constant.
            intent.putExtra("extra_setting_permission","com.motorola.moto.auto-revoke");
            intent.putExtra("extra_is_setting_permission", true);
            return intent;
        }
        return null;
    }
}
