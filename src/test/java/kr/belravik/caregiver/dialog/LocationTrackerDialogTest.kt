/*
 * Tests that the location sheet formats one accompany record, covering its time, battery, GPS and
 * network fields, and that it shows the same record after the activity is recreated.
 */
package kr.belravik.caregiver.dialog

import android.widget.TextView
import java.util.Calendar
import kr.belravik.caregiver.R
import kr.belravik.caregiver.ui.CertificationSuccessActivity
import kr.belravik.caregiver.vo.AccompanyVO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationTrackerDialogTest {
    @Test fun sheetReadsOutTimeBatteryGpsAndSignal() {
        val controller = Robolectric.buildActivity(CertificationSuccessActivity::class.java).setup()
        val activity = controller.get()
        // Calendar keeps the current milliseconds, but reg is stored as whole seconds (millis /
        // 1000), so the shown time is exact to the second.
        val reg = Calendar.getInstance().apply { set(2024, Calendar.JUNE, 3, 15, 4, 5) }.timeInMillis
        // soc 87 is read out as 87 %, and ble = false gives the no-signal network text checked
        // below.
        val dialog = LocationTrackerDialog(AccompanyVO(id = 9, gps = true, ble = false, soc = 87, lat = 37.5f, lon = 127f, reg = "${reg / 1000}"))
        dialog.show(activity.supportFragmentManager, "location")
        ShadowLooper.idleMainLooper()

        val text = { id: Int -> dialog.requireView().findViewById<TextView>(id).text.toString() }
        assertEquals("2024년 06월 03일 15:04:05", text(R.id.dialog_location_time))
        assertEquals("87 %", text(R.id.dialog_location_battery))
        assertEquals("ON", text(R.id.dialog_location_gps))
        assertEquals("신호 없음", text(R.id.dialog_location_network))

        // Android recreates the sheet (rotation, process restore): it shows the same record.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        // The sheet comes back through the recreated activity's fragment manager under its tag,
        // not as the old dialog object.
        val again = controller.get().supportFragmentManager.findFragmentByTag("location") as LocationTrackerDialog
        assertEquals("2024년 06월 03일 15:04:05", again.requireView().findViewById<TextView>(R.id.dialog_location_time).text.toString())
    }
}
