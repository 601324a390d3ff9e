/*
 * Drives MapViewActivity under Robolectric by broadcasting a position as the JSON form of an
 * AccompanyVO, then checks the map's label, the current-location button and the close button. Each
 * test builds a fresh activity. Every broadcast must be followed by idling the main looper,
 * because the activity's receiver gets it only when queued main-thread work is run.
 */
package kr.belravik.caregiver.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.kakao.vectormap.LatLng
import kr.belravik.caregiver.R
import kr.belravik.caregiver.vo.AccompanyVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapViewActivityTest {
    private fun send(obj: String?) {
        val app = RuntimeEnvironment.getApplication()
        // setPackage keeps delivery to this app. With a null obj the extra is still present but
        // null, which the second test uses as an empty broadcast.
        app.sendBroadcast(Intent("android.intent.action.NOTIFICATION").setPackage(app.packageName).putExtra("obj", obj))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun broadcastPositionIsLabelledAndTheButtonCentresOnIt() {
        val map = Robolectric.buildActivity(MapViewActivity::class.java).setup().get()
        val vo = AccompanyVO(id = 7, gps = true, ble = false, soc = 80, lat = 37.5f, lon = 127.25f, reg = "2024-01-02 03:04:05")
        send(vo.toJSONObject().toString())
        // single() fails unless exactly one label was added, so a missing or duplicated label is
        // caught here.
        val label = map.labelLayer.labels.single()
        assertEquals("C", label.labelId)
        assertEquals(LatLng(37.5, 127.25), label.position)

        map.findViewById<View>(R.id.btn_current_location).performClick()
        assertEquals(LatLng(37.5, 127.25), map.kakaoMap.cameraPosition)

        map.findViewById<View>(R.id.btn_map_view_close).performClick()
        assertTrue(map.isFinishing)
    }

    @Test
    fun withoutAPositionTheButtonAndAnEmptyBroadcastDoNothing() {
        val map = Robolectric.buildActivity(MapViewActivity::class.java).setup().get()
        send(null)
        assertTrue(map.labelLayer.labels.isEmpty())
        map.findViewById<View>(R.id.btn_current_location).performClick()
        // With no position received, the button cannot move the camera, so its position is still
        // null.
        assertNull(map.kakaoMap.cameraPosition)
    }
}
