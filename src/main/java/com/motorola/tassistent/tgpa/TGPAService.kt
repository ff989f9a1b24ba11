package com.motorola.tassistent.tgpa

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The game-performance service that APApplication enables when the platform has `tgpa`. */
class TGPAService : Service() {
    override fun onBind(intent: Intent): IBinder? = null
}
