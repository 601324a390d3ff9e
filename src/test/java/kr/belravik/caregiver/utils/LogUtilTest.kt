/*
 * Checks that LogUtil writes each record AES-encrypted and Base64-encoded, one per line, into
 * log_N.txt files under the app's files/log folder. The two top-level helpers read those files
 * back and decrypt them, and other tests can use them too. The first test opens a screen, sets
 * preferences and makes a REST call. It then checks the record format and the response record, and
 * that the preferences record leaves out the authorization. The second test points the API base at
 * a port with no listener so the call fails, and its exception must be logged as a warning. Both
 * poll with waitUntil because the calls return before their records are written.
 */
package kr.belravik.caregiver.utils

import android.content.Context
import java.io.File
import java.net.ServerSocket
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kr.belravik.caregiver.LocalServers
import kr.belravik.caregiver.lib.network.retrofit.DefaultRestClient
import kr.belravik.caregiver.lib.network.retrofit.Retrofit2Callback
import kr.belravik.caregiver.lib.network.retrofit.RetrofitService
import kr.belravik.caregiver.ui.CertificationSuccessActivity
import kr.belravik.caregiver.vo.CommonVO
import kr.belravik.caregiver.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Reads back what Utils.aes256Encryption wrote (AES-256-CBC, the build's key, Base64). */
fun decryptLog(text: String): String = Cipher.getInstance("AES/CBC/PKCS5Padding").run {
    val key = "YOUR_ENCRYPTION_KEY_PLACEHOLDER__"
    // The first 32 characters form the key and the first 16 the IV; for ASCII these are 32 and 16
    // bytes, the sizes AES-256 and CBC need.
    init(Cipher.DECRYPT_MODE, SecretKeySpec(key.take(32).toByteArray(), "AES"), IvParameterSpec(key.take(16).toByteArray()))
    // trim drops a line ending or spaces around the Base64 text before decoding.
    String(doFinal(Base64.getDecoder().decode(text.trim())))
}

/** Every record LogUtil wrote to this app's log files so far, decrypted. */
fun logRecords(context: Context): List<String> =
    File(context.filesDir, "log").listFiles { f -> f.name.matches(Regex("log_\\d\\.txt")) }!!
        .flatMap { it.readLines() }.filter { it.isNotBlank() }.map { decryptLog(it) }

@RunWith(RobolectricTestRunner::class)
class LogUtilTest {
    @Test fun screensPreferencesAndRestCallsAreLoggedEncryptedOnePerLine() {
        // Read only so that LocalServers is set up before the activity makes its calls.
        LocalServers.api
        val activity = Robolectric.buildActivity(CertificationSuccessActivity::class.java).setup().get()
        // The bearer value is set only so the test can later check that it never reaches the
        // preferences record.
        activity.pref!!.authorization = "Bearer secret-token"
        activity.pref!!.userId = "77"
        activity.commonViewModel.getForgeryApi { }
        waitUntil { logRecords(activity).any { it.contains("V/Restful API: ---- REQUEST(GET) ----") } }

        val records = logRecords(activity)
        // Each record starts with a timestamp to the millisecond, a level letter V, I, D, E, W or
        // A, a slash and the tag. DOT_MATCHES_ALL lets messages span lines, as stack traces do.
        assertTrue(records.all { Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3}: [VIDEWA]/.*""", RegexOption.DOT_MATCHES_ALL).matches(it) })
        assertTrue(records.any { it.endsWith("I/CertificationSuccessActivity: onResume()") })
        val prefs = records.filter { it.contains("I/Preferences: ---- Register Shared Preferences ----") }
        assertTrue(prefs.any { it.contains("\"USER_ID\":\"77\"") })
        assertFalse(prefs.any { it.contains("AUTHORIZATION") || it.contains("secret-token") })
        // Path segments are logged as a JSON array, here v2/caregiver/init, in the same record as
        // the response code 200.
        assertTrue(records.any { it.contains("path segments: [\"v2\",\"caregiver\",\"init\"]") && it.contains("\"code\":200") })
    }

    @Test fun failedRestCallIsLoggedWithItsStackTrace() {
        // Port 0 makes the system choose a free port.
        val port = ServerSocket(0).use { it.localPort } // closed again: connections are refused
        val app = RuntimeEnvironment.getApplication()
        val saved = System.getProperty("caregiver.api.base")
        System.setProperty("caregiver.api.base", "http://127.0.0.1:$port/")
        try {
            // The client is built after the property is changed, so this request goes to the
            // closed port.
            DefaultRestClient<RetrofitService>().getClient(RetrofitService::class.java)
                .getUserInfo("Bearer x", "ua").enqueue(object : Retrofit2Callback<CommonVO> {})
            waitUntil { logRecords(app).any { it.contains("W/Restful API: ---- REQUEST(GET) ----") } }
        } finally {
            // Restores the previous base, or clears it if none was set, so later tests are
            // unaffected even when the wait above fails.
            if (saved == null) System.clearProperty("caregiver.api.base") else System.setProperty("caregiver.api.base", saved)
        }
        // single() also requires that exactly one warning record was written.
        val record = logRecords(app).single { it.contains("W/Restful API") }
        assertTrue(record.contains("[\"v2\",\"caregiver\",\"my-page\"]") && record.contains("java.net.ConnectException"))
    }
}
