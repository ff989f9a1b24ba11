package com.motorola.tassistent.tgpa

import aidl.GameCallback
import aidl.GameService
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.BatteryManager
import android.os.IBinder
import android.os.PowerManager

/**
 * The game-performance service that APApplication enables when the platform has `tgpa`. Games bind
 * it and call [GameService]; each call goes to [TgpaServerManager] with the caller's uid. The
 * system's thermal status and battery level reach the manager, which tells the foreground game.
 */
class TGPAService : Service() {
    private val manager get() = TgpaServerManager.getInstance()
    private val thermalListener = PowerManager.OnThermalStatusChangedListener { manager.notifyThermalChanged(it) }
    private var batteryLevel = -1

    // The sticky battery broadcast gives the level at registration; later ones are passed on when
    // the percentage changes.
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            if (level < 0 || scale <= 0 || level * 100 / scale == batteryLevel) return
            batteryLevel = level * 100 / scale
            manager.notifyLowBattery(batteryLevel)
        }
    }

    private val binder = object : GameService.Stub() {
        override fun verify() {
            val uid = Binder.getCallingUid()
            packageManager.getPackagesForUid(uid)?.forEach { manager.verifyPackageSignature(uid, it) }
        }

        override fun getSupportState() = manager.getSupportState(Binder.getCallingUid())

        override fun getSupportStrategy() = manager.getSupportStrategy(Binder.getCallingUid())

        override fun updateGameInfo(json: String) = manager.updateGameInfo(Binder.getCallingUid(), json)

        override fun registerCallback(callback: GameCallback) = manager.addRequest(Binder.getCallingUid(), callback)

        override fun unregisterCallback() = manager.removeRequest(Binder.getCallingUid())

        override fun setForeground(foreground: Boolean) = manager.setForeground(Binder.getCallingUid(), foreground)
    }

    override fun onCreate() {
        super.onCreate()
        manager.initialize()
        getSystemService(PowerManager::class.java).addThermalStatusListener(thermalListener)
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onDestroy() {
        unregisterReceiver(batteryReceiver)
        getSystemService(PowerManager::class.java).removeThermalStatusListener(thermalListener)
        manager.release()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder = binder
}
