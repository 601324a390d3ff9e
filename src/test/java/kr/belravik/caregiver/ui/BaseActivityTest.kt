/*
 * Checks that an error from the version check is saved to errorLog.txt in the app's files
 * directory, sent to the API server as a device log, and deleted only once that upload succeeds.
 * Before each test a fixed ANDROID_ID and an unknown bearer token are stored. Each test then
 * builds CertificationActivity and calls its commonViewModel.getVersionApi directly. The second
 * test points the API base at a server it then stops, so the version check and the log upload both
 * fail and the file must stay.
 */
package kr.belravik.caregiver.ui

import android.provider.Settings
import java.io.File
import kr.belravik.caregiver.LocalServers
import kr.belravik.caregiver.server.ApiServer
import kr.belravik.caregiver.utils.E777SharedPreferences
import kr.belravik.caregiver.utils.logRecords
import kr.belravik.caregiver.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Error-log upload: BaseActivity.getLiveData, as CertificationActivity observes it. */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file both tests inspect; the app's error-log writer must use this name under filesDir
     * for the assertions to hold.
     */
    private val errorLog = File(app.filesDir, "errorLog.txt")

    @Before fun signedIn() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev-4711")
        E777SharedPreferences.getInstance(app).authorization = "Bearer unknown"
    }

    @Test fun viewModelErrorIsSavedSentAsDeviceLogAndDeletedAfterSuccess() {
        val api = LocalServers.api
        val activity = Robolectric.buildActivity(CertificationActivity::class.java).setup().get()
        val lastVersion = api.lastVersion
        // The shared server is changed here, so the finally block puts the old value back for
        // later tests that use the same LocalServers.api.
        api.lastVersion = null // missing: the version check posts an error
        try {
            activity.commonViewModel.getVersionApi(activity.pref!!, null, "dev-4711", {}, {})
            waitUntil { api.deviceLogs.any { it.second.contains("Error Message : getVersionApi : ") } }
        } finally {
            api.lastVersion = lastVersion
        }
        // Each device log is a pair of device id and log text; the last match is taken because
        // earlier tests may have posted their own.
        val (id, log) = api.deviceLogs.last { it.second.contains("getVersionApi") }
        assertTrue(id == "dev-4711" && log.contains("Device Id : dev-4711") && log.contains("Device App Version : 1.13.36"))
        // Deletion follows the successful upload on another thread, so it is awaited rather than
        // asserted at once.
        waitUntil { !errorLog.exists() }
    }

    @Test fun errorLogStaysWhenItsUploadFails() {
        // ApiServer().start overwrites this property, so it is saved here and restored in the
        // finally block.
        val saved = System.getProperty("caregiver.api.base")
        val down = ApiServer().start() // sets the API base to itself
        try {
            val activity = Robolectric.buildActivity(CertificationActivity::class.java).setup().get()
            // The screen's own start-up call must be answered before the server stops, so that the
            // failure falls on the version check and not on start-up.
            waitUntil { logRecords(app).any { it.contains("\"my-page\"]") } } // its own call is answered
            down.stop() // from here on every call fails: the version check, then the log upload
            activity.commonViewModel.getVersionApi(activity.pref!!, null, "dev-4711", {}, {})
            waitUntil { logRecords(app).any { it.contains("W/Restful API") && it.contains("device-log") } }
        } finally {
            if (saved == null) System.clearProperty("caregiver.api.base") else System.setProperty("caregiver.api.base", saved)
        }
        // The upload failed, so the saved error text is still in the file.
        assertTrue(errorLog.readText().contains("Error Message : getVersionApi : Failed to connect"))
    }
}
