/*
 * Robolectric tests of the game service's binder. Each test goes through bindAsGame: boot the host
 * with the tgpa ability, give the platform an app-opt state for the game, install the game with a
 * chosen certificate, make binder calls come from its uid, then create the service and take its
 * GameService binder. After verify(), the tests check that only an allowed signature gets the
 * platform's strategy, that game info reaches MotoExtendManager as typed bundles, that a
 * foreground game hears thermal and battery changes, and that a dead callback hears nothing more.
 * The @After hook destroys whichever service the controller holds last.
 */
package com.motorola.tassistent.tgpa

import aidl.GameCallback
import aidl.GameService
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.BatteryManager
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import androidx.core.os.bundleOf
import host.Host
import motorola.core_services.misc.MotoExtendManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowBinder
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TGPAServiceTest {
    private val game = "com.example.tgpa.game"
    private val uid = 10123
    /**
     * Read from the test resources; the `!!` makes the test class fail to construct if the file is
     * missing.
     */
    private val allowedCertificate = javaClass.getResourceAsStream("/tgpa-test-game.der")!!.readBytes()
    private lateinit var app: Application
    private lateinit var controller: ServiceController<TGPAService>

    /** Boots with `tgpa` supporting the game, installs it signed by [certificate] and binds as it. */
    private fun bindAsGame(certificate: ByteArray): GameService {
        app = Host.boot("tgpa")
        // The strategy the platform reports for the game; test 110 expects IsSupport 1 and scenes
        // "1,2" back unchanged once the game is allowed.
        MotoExtendManager.getInstance(app).setAppOptState("tgpa", game, bundleOf("IsSupport" to 1, "SupportScene" to "1,2"))
        install(certificate)
        // Later binder calls appear to come from uid 10123, which install maps to the game's
        // package.
        ShadowBinder.setCallingUid(uid)
        controller = Robolectric.buildService(TGPAService::class.java).create()
        return controller.get().onBind(Intent()) as GameService
    }

    /**
     * Can run again on an installed game to swap its signature without rebinding, as
     * onlyAnAllowedSignatureIsServed does.
     */
    private fun install(certificate: ByteArray) {
        val signing = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(certificate))) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = game; signingInfo = signing })
        shadowOf(app.packageManager).setPackagesForUid(uid, game)
    }

    @After
    fun destroy() {
        controller.destroy()
    }

    @Test
    fun onlyAnAllowedSignatureIsServed() {
        // Bytes 1, 2, 3 are no allowed certificate, so even though the platform says IsSupport 1,
        // the game sees state -1 and IsSupport 0.
        val service = bindAsGame(byteArrayOf(1, 2, 3))
        service.verify()
        assertEquals(-1, service.supportState)
        assertEquals(0, JSONObject(service.supportStrategy).getInt("IsSupport"))

        // Same binder, new signature: a second verify() gives state 1, so the check depends on the
        // signature at the time of the call, not on the one present at bind time.
        install(allowedCertificate)
        service.verify()
        assertEquals(1, service.supportState)
        val strategy = JSONObject(service.supportStrategy)
        assertEquals(listOf(1, "1,2"), listOf(strategy.getInt("IsSupport"), strategy.getString("SupportScene")))
    }

    @Test
    fun gameStateReachesThePlatformTyped() {
        val service = bindAsGame(allowedCertificate)
        service.verify()
        // "high" is no Int and "Other" no known key: neither is sent.
        service.updateGameInfo("""{"FPS":"59.5","Other":"1","Scene":"3","Quality":"high","Resolution":"1080p"}""")
        // A lambda, so each call reads the requests made so far; the third element of each request
        // is its Bundle, and only game-state bundles carry TYPE.
        val sent = { MotoExtendManager.getInstance(app).requests.map { it.third }.filter { it.containsKey("TYPE") } }
        Host.awaitUntil { sent().size == 3 }
        val values = sent().map { it.getString("TYPE") to @Suppress("DEPRECATION") it.get("VALUE") }
        // Worked: FPS "59.5" arrives as the Float 59.5f, Scene "3" as the Int 3 and Resolution
        // "1080p" as a String, each under a lower-case type, in the order the JSON gave them.
        assertEquals(listOf("fps" to 59.5f, "scene" to 3, "resolution" to "1080p"), values)
        assertEquals(listOf(uid, game), listOf(sent()[0].getInt("UID"), sent()[0].getString("PKG")))
    }

    @Test
    fun theForegroundGameHearsThermalAndBatteryChanges() {
        val service = bindAsGame(allowedCertificate)
        service.verify()
        val heard = CopyOnWriteArrayList<Pair<String, String>>()
        service.registerCallback(object : GameCallback.Stub() {
            override fun sendState(key: String, value: String) {
                heard += key to value
            }
        })
        service.setForeground(true)
        // THERMAL_STATUS_SEVERE is 3 in PowerManager, which the callback hears as "thermal" to
        // "3".
        shadowOf(app.getSystemService(PowerManager::class.java)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        // Level 12 of scale 100 is sent as "low_battery" to "12".
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_SCALE, 100))
        Host.awaitUntil { heard.size == 2 }
        assertEquals(listOf("thermal" to "3", "low_battery" to "12"), heard)
    }

    @Test
    fun aGameThatDiesIsForgottenAfterTheServiceIsCreatedAgain() {
        bindAsGame(allowedCertificate)
        controller.destroy()
        // A second service instance, created after the first one is destroyed, so registration and
        // death handling are tested on a fresh service.
        controller = Robolectric.buildService(TGPAService::class.java).create()
        val service = controller.get().onBind(Intent()) as GameService
        service.verify()
        val heard = CopyOnWriteArrayList<String>()
        val deaths = CopyOnWriteArrayList<IBinder.DeathRecipient>()
        service.registerCallback(object : GameCallback.Stub() {
            override fun sendState(key: String, value: String) {
                heard += key
            }

            // Records the recipient instead of linking it, so the test can act out the game's
            // death; single() below also checks that exactly one recipient was registered.
            override fun linkToDeath(recipient: IBinder.DeathRecipient, flags: Int) {
                deaths += recipient
            }
        })
        service.setForeground(true)
        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE)
        Host.awaitUntil { heard.isNotEmpty() }
        // The game's process dies.
        deaths.single().binderDied()
        // A change after the death; if the service still held the callback, a second "thermal"
        // would be heard.
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        shadowOf(Looper.getMainLooper()).idle()
        // Answered after the tasks queued before it have run.
        service.supportState
        // Only the change from before the death got through.
        assertEquals(listOf("thermal"), heard)
    }
}
