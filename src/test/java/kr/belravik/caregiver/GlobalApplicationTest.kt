/*
 * Tests the application's crash handling. onCreate must put UncaughtExceptionHandler in front of
 * whatever default handler was installed and write a start line to the log. On a crash, the
 * handler builds an encrypted report, zips it with the non-empty log files in an encrypted
 * archive, and uploads it to a storage folder redirected into tmp. It then restores the previous
 * handler and hands the exception on. The upload must be on disk before the previous handler runs,
 * because on Android that handler ends the process.
 */
package kr.belravik.caregiver

import android.os.Build
import android.provider.Settings
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import kr.belravik.caregiver.utils.decryptLog
import kr.belravik.caregiver.utils.logRecords
import net.lingala.zip4j.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlobalApplicationTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication
    /**
     * Taken when the test instance is built, so restore can put back the handler each test
     * replaces.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()
    private val seen = mutableListOf<Throwable>()
    /**
     * The end of the handler chain. It records every exception that reaches it and locks because
     * it runs on the crashing thread.
     */
    private val previous = Thread.UncaughtExceptionHandler { _, e -> synchronized(seen) { seen += e } }

    @Before fun setUp() {
        // Uploads are written under this folder, so uploaded finds them in tmp.
        System.setProperty("firebase.storage.dir", tmp.root.path)
        // A device always has an ANDROID_ID; Robolectric starts without one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
    }

    @After fun restore() = Thread.setDefaultUncaughtExceptionHandler(before)

    /** The upload runs on its own thread; waits for the stored file. */
    private fun uploaded(name: String) = File(tmp.root, "native/android/log/real/$name").also { f ->
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s; the file may still be missing afterwards, and callers assert that
        // it exists.
        while (!f.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test fun startUpInstallsCrashHandlerInFrontOfPreviousAndStartsLogging() {
        Thread.setDefaultUncaughtExceptionHandler(previous)
        app.onCreate()
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is UncaughtExceptionHandler)
        assertTrue(logRecords(app).any { it.endsWith("E/GlobalApplication: ***** START APPLICATION *****") })

        val crash = IllegalStateException("boom")
        // join returns only after the handler chain has run on that thread, so seen is filled by
        // then.
        thread { throw crash }.join()
        assertEquals(listOf<Throwable>(crash), seen)
        // A crash with no cause is named with e and its own class name.
        assertTrue(uploaded("CG_1.13.36_e_IllegalStateException_${Build.MODEL}.zip").exists())
    }

    @Test fun crashReportIsEncryptedZippedUploadedAndHandedOn() {
        val log = File(app.filesDir, "log")
        File(log, "log_4.txt").createNewFile() // empty: left out
        // The cause decides the upload name, c with IOException, as asserted below.
        val e = RuntimeException("outer", IOException("disk full"))

        UncaughtExceptionHandler(app, previous).uncaughtException(Thread.currentThread(), e)

        assertEquals(listOf<Throwable>(e), seen)
        // Once done, the handler makes the previous handler the process default again.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())
        // The report and its zip are deleted from the log folder after the upload.
        assertFalse(File(log, "crash_report.log").exists() || File(log, "crash_report.zip").exists())
        val out = tmp.newFolder()
        ZipFile(uploaded("CG_1.13.36_c_IOException_${Build.MODEL}.zip"), "ZIP_PASSWORD_PLACEHOLDER".toCharArray()).run {
            assertTrue(fileHeaders.all { it.isEncrypted })
            extractAll(out.path)
        }
        assertEquals(setOf("crash_report.log", "log_0.txt"), out.list()!!.toSet())
        // The report text is stored encrypted inside the zip and is read back through decryptLog.
        val report = decryptLog(File(out, "crash_report.log").readText())
        assertTrue(report.contains("Device ID: a1b2c3") && report.contains("Device model: ${Build.MODEL}") &&
            report.contains("APP version: 1.13.36"))
        assertTrue(report.contains("java.lang.RuntimeException: outer") && report.contains("java.io.IOException: disk full"))
    }

    @Test fun crashReportIsUploadedBeforeThePreviousHandlerEndsTheProcess() {
        val upload = File(tmp.root, "native/android/log/real/CG_1.13.36_e_IllegalStateException_${Build.MODEL}.zip")
        var uploadedFirst = false
        // Android's previous handler kills the process: nothing after it runs.
        UncaughtExceptionHandler(app) { _, _ -> uploadedFirst = upload.exists() }
            .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        // The flag is set inside the previous handler, so it is true only if the upload was
        // already on disk when the exception was handed on.
        assertTrue(uploadedFirst)
    }
}
