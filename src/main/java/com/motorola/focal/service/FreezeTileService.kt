/*
 * Keeps a quick settings tile in step with the freeze feature flag read from FreezeUtil. A click
 * in the active or inactive state toggles the flag and redraws the tile; any other state is
 * ignored. While the panel is listening, an observer on FreezeUtil's shared LiveData redraws the
 * tile whenever another screen publishes a value, and the observer is removed when listening
 * stops.
 */
package com.motorola.focal.service

import android.graphics.drawable.Icon
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.lifecycle.Observer
import com.motorola.focal.R
import app.core.AppContextHolder
import app.freeze.FreezeUtil
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * @class FreezeTileService
 *
 * @brief Tile service to manage focal mode from the quick settings.
 */
class FreezeTileService : TileService(), KoinComponent {
    private val contextHolder: AppContextHolder by inject()
    /**
     * Held in a field so that the instance given to observeForever is the same one removed in
     * onStopListening.
     */
    private val stateObserver = Observer<Boolean> { refreshTile() }

    override fun onClick() {
        super.onClick()
        // Both branches toggle the same way, so an unavailable tile does nothing on click.
        when (qsTile.state) {
            Tile.STATE_INACTIVE -> {
                FreezeUtil.toggleFeatureStatus(TAG)
                refreshTile()
            }
            Tile.STATE_ACTIVE -> {
                FreezeUtil.toggleFeatureStatus(TAG)
                refreshTile()
            }
            else -> {
            }
        }
    }

    override fun onStartListening() {
        super.onStartListening()
        refreshTile()
        // Changes published from the activity refresh the tile while the panel shows it.
        FreezeUtil.state.liveData.observeForever(stateObserver)
    }

    override fun onStopListening() {
        super.onStopListening()
        FreezeUtil.state.liveData.removeObserver(stateObserver)
    }

    /**
     * Refreshes the [Tile] from the quick settings panel.
     */
    private fun refreshTile() {
        val featureEnable = FreezeUtil.isFeatureEnabled
        // The tile may be null, so every update, including notifyUnFreezeApps, runs only inside
        // the let.
        val qsTile: Tile? = qsTile
        qsTile?.let {
            qsTile.setLabel("Focal mode")
            qsTile.subtitle = ""
            if (featureEnable) {
                qsTile.state = Tile.STATE_ACTIVE
                qsTile.icon = Icon.createWithResource(contextHolder.context, R.drawable.ic_focal_on)
            } else {
                qsTile.state = Tile.STATE_INACTIVE
                qsTile.icon = Icon.createWithResource(contextHolder.context, R.drawable.ic_focal_off)
            }
            qsTile.updateTile()
            FreezeUtil.notifyUnFreezeApps(TAG)
        }
    }

    companion object {
        //log tag
        private val TAG = FreezeTileService::class.java.simpleName
    }
}
