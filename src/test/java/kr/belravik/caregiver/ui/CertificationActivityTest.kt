/*
 * Drives CertificationActivity's ID-card photo upload against the shared local API server. start
 * stores a user's token, or an unknown one, grants the camera permission and builds the screen
 * with an optional "type" extra. submit puts the photo bytes where the screen reads them, taps
 * submit and waits until the loading view hides, which marks the end of the upload. ApiServer.User
 * keeps what it received under each field name, so tests compare identification_front and
 * identification_back with the bytes they wrote. With no type the screen takes the front, then the
 * back, then opens CertificationSuccessActivity; "back" takes only the back side.
 */
package kr.belravik.caregiver.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import kr.belravik.caregiver.LocalServers
import kr.belravik.caregiver.R
import kr.belravik.caregiver.server.ApiServer
import kr.belravik.caregiver.utils.E777SharedPreferences
import kr.belravik.caregiver.viewModel.CertificationViewModel
import kr.belravik.caregiver.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** CameraX finds no camera device under Robolectric: tests put the photo at the activity's temp file. */
@RunWith(RobolectricTestRunner::class)
class CertificationActivityTest {
    /**
     * Kept so the camera test can run pause, stop, restart, start and resume on the same screen.
     */
    private lateinit var controller: ActivityController<CertificationActivity>

    private fun start(user: ApiServer.User?, type: String? = null): CertificationActivity {
        val app = RuntimeEnvironment.getApplication()
        // Referenced before the screen is built so that the shared server exists when the screen's
        // start-up calls go out.
        LocalServers.api
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A null user stores "Bearer unknown", which the server refuses with the message
        // "unauthorized" (see refusedUploadShowsTheServersMessageAndStays).
        E777SharedPreferences.getInstance(app).authorization = user?.authorization ?: "Bearer unknown"
        // The "type" extra is added only when given, so start(user) tests the screen's default of
        // front then back.
        val intent = Intent(app, CertificationActivity::class.java).apply { type?.let { putExtra("type", it) } }
        controller = Robolectric.buildActivity(CertificationActivity::class.java, intent).setup()
        return controller.get()
    }

    private fun submit(screen: CertificationActivity, photo: ByteArray) {
        // The directory may not exist yet, and writeBytes would fail without it.
        File(screen.filesDir, "certification").mkdirs()
        File(screen.filesDir, "certification/temp.jpg").writeBytes(photo)
        screen.findViewById<View>(R.id.certification_submit).performClick()
        // The loading view must show as soon as submit is tapped, before the upload answers.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.certification_loading).visibility)
        waitUntil { screen.findViewById<View>(R.id.certification_loading).visibility == View.GONE }
    }

    /**
     * Each test uses its own id so the uploads recorded for one user never mix with another
     * test's.
     */
    private fun user(id: Int) = ApiServer.User(id, "cert$id", "kakaotalk").also { LocalServers.api.users += it }

    @Test
    fun bothSidesUploadThenSuccessOpens() {
        val user = user(9001)
        val screen = start(user)
        val info = ViewModelProvider(screen)[CertificationViewModel::class.java].userInfo
        // User info arrives from the server asynchronously, so the LiveData is polled until it
        // holds a value.
        waitUntil { info.value != null }
        assertTrue(Gson().toJson(info.value!!.data).contains("\"signup_type\":\"kakaotalk\""))

        submit(screen, byteArrayOf(1, 2, 3))
        assertArrayEquals(byteArrayOf(1, 2, 3), user.uploads["identification_front"])
        // After the front side the title switches to certification_title03 and the screen stays
        // open for the back side.
        assertEquals(screen.getString(R.string.certification_title03), screen.findViewById<android.widget.TextView>(R.id.certification_title).text)
        assertFalse(screen.isFinishing)

        submit(screen, byteArrayOf(4, 5))
        assertArrayEquals(byteArrayOf(4, 5), user.uploads["identification_back"])
        // The second upload finishes the screen and starts the success screen.
        assertTrue(screen.isFinishing)
        assertEquals(CertificationSuccessActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun backTypeUploadsTheBackSideAndFinishes() {
        val user = user(9002)
        val screen = start(user, "back")
        submit(screen, byteArrayOf(7))
        assertArrayEquals(byteArrayOf(7), user.uploads["identification_back"])
        // With type "back" nothing is sent under the front field.
        assertFalse(user.uploads.containsKey("identification_front"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun refusedUploadShowsTheServersMessageAndStays() {
        val screen = start(null, "front")
        submit(screen, byteArrayOf(8))
        // The server's refusal text is shown as the toast, not a text of the app's own.
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun shotWithoutACameraDeviceReportsTheErrorAndKeepsSubmitOff() {
        val screen = start(user(9003))
        // CameraX retries its start-up while it finds no camera; the shoot button needs it done.
        waitUntil { ProcessCameraProvider.getInstance(screen).isDone }
        val shoot = screen.findViewById<View>(R.id.certification_shoot)
        assertFalse(shoot.isEnabled)
        // The shoot button starts disabled; three seconds of main-looper time are enough for the
        // screen to enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(shoot.isEnabled)
        shoot.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(screen.getString(R.string.camera_error_msg), ShadowToast.getTextOfLatestToast())
        // The failed shot leaves no photo, so submit stays disabled.
        assertFalse(screen.findViewById<View>(R.id.certification_submit).isEnabled)

        // Leaving the app and coming back keeps the shot's screen, shoot button on.
        controller.pause().stop().restart().start().resume()
        // After the lifecycle round trip the button reads certification_reshoot, so the screen's
        // shot state survived.
        val shootText = screen.findViewById<android.widget.TextView>(R.id.certification_shoot_txt).text
        assertEquals(screen.getString(R.string.certification_reshoot), shootText)
        assertTrue(shoot.isEnabled)
    }
}
