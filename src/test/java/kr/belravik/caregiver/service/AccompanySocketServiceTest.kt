/*
 * Tests the accompany socket service against a simulated device with location permission, both
 * location providers on, Bluetooth on and a sticky battery broadcast. The service reports through
 * the ResultReceiver passed in its start intent. Code 0 carries the startup checks first, then
 * code 1 carries each cycle's user_location JSON. A failed check is instead reported as a negative
 * code, after which the service stops itself.
 */
package kr.belravik.caregiver.service

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.ResultReceiver
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccompanySocketServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private val results = LinkedBlockingQueue<Pair<Int, Bundle?>>()
    /**
     * A null handler makes onReceiveResult run on the sending thread, so results go into a
     * blocking queue that the test polls.
     */
    private val callback = object : ResultReceiver(null) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) { results += resultCode to resultData }
    }

    @Before fun device() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        // Level 45 on a scale of 50 gives 90 percent, the soc asserted below.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
    }

    /**
     * Calls create and then startCommand with flags 0 and start id 1; the jobId becomes the
     * record's id.
     */
    private fun start() = Robolectric.buildService(AccompanySocketService::class.java,
        Intent(app, AccompanySocketService::class.java).putExtra("jobId", 31).putExtra("callback", callback)).create().startCommand(0, 1)

    /**
     * Waits up to 10 s for each result; if none arrives, !! fails the test.
     */
    private fun next() = results.poll(10, TimeUnit.SECONDS)!!

    @Test fun reportsStateThenTheAccompanyInfoOfEachCycle() {
        val service = start()
        val (started, state) = next()
        assertEquals(0, started)
        assertTrue(state!!.getBoolean("permissions") && state.getBoolean("gps_provider"))
        val (code, data) = next()
        assertEquals(1, code)
        val vo = JSONObject(data!!.getString("user_location")!!)
        assertEquals(31, vo.getInt("id"))
        assertTrue(vo.getBoolean("gps") && vo.getBoolean("ble"))
        assertEquals(90, vo.getInt("soc"))
        // reg is in epoch seconds, and the 60 s window allows for the delay before the cycle.
        assertTrue(Math.abs(vo.getString("reg").toLong() - System.currentTimeMillis() / 1000) < 60)
        assertEquals(5512, shadowOf(service.get()).lastForegroundNotificationId)
        service.destroy()
    }

    @Test fun missingPermissionGpsOrNetworkIsReportedAndStopsTheService() {
        // Nothing is undone between cases, so they stack. Network off gives -2, then GPS also off
        // gives -3, then permission also denied gives -1, so permission is checked before both
        // providers.
        val cases = listOf<Pair<() -> Unit, Int>>(
            { location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false) } to -2,
            { location.setProviderEnabled(LocationManager.GPS_PROVIDER, false) } to -3, // GPS is checked first
            { shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION) } to -1)
        for ((breakIt, expected) in cases) {
            breakIt()
            val service = start()
            assertEquals(0, next().first)
            assertEquals(expected, next().first)
            val end = System.currentTimeMillis() + 10_000
            // The service stops itself after the result is sent, so this polls for up to 10 s.
            while (!shadowOf(service.get()).isStoppedBySelf && System.currentTimeMillis() < end) Thread.sleep(10)
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
        }
    }
}
