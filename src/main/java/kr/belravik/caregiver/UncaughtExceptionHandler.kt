/*
 * Acts as a thread's uncaught exception handler. It gathers the non-empty "log_" files from the
 * app's log directory and writes an encrypted crash report beside them. It packs all of them into
 * an AES-256 password-protected zip and uploads that to Firebase Storage under a name built from
 * the app version, the exception class and the device model. Whatever happens, the finally block
 * deletes the report and the zip and then hands the crash to the previously installed handler.
 */
package kr.belravik.caregiver

import android.content.Context
import android.os.Build
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage

import kr.belravik.caregiver.utils.LogUtil
import kr.belravik.caregiver.utils.Utils

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.EncryptionMethod

// 로그 파일 파커 및 크래쉬 리포트 전송
class UncaughtExceptionHandler(private val context: Context, private val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    private val tagLog = javaClass.simpleName
    /**
     * Set on the first crash so that a second entry does not build another report; the finally
     * block still forwards that second entry.
     */
    private var isCrashing = false
    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            // Returning inside try still runs finally, so a repeat crash is forwarded without a
            // report.
            if (isCrashing)
                return
            isCrashing = true

            val startTimeMillis = System.currentTimeMillis()
            // Log files come first and the crash report is appended last; its name lacks the
            // "log_" prefix, so loadLogFiles never picks it up.
            val fileToUpload = loadLogFiles(context) + saveCrashReportFile(context, e)
            val compressedFile = compress(fileToUpload)
            Log.d(tagLog, "uncaughtException: compressed time: ${System.currentTimeMillis() - startTimeMillis}")

            val compressedTimeMillis = System.currentTimeMillis()
            // For app version V, a RuntimeException whose direct cause is IllegalStateException,
            // and model M, this yields "CG_V_c_IllegalStateException_M.zip"; without a cause it
            // would be "CG_V_e_RuntimeException_M.zip". Only the direct cause is named.
            val uploadFileName = String.format("CG_%s_%s_%s.zip",
                Utils.getAppVersion(context),
                if(e.cause != null) "c_${e.cause!!::class.java.simpleName}" else "e_${e::class.java.simpleName}",
                Utils.getDeviceModel()

            )
            uploadToFStorage(compressedFile, uploadFileName)
            Log.d(tagLog, "uncaughtException: upload time: ${System.currentTimeMillis() - compressedTimeMillis}")
        } catch (ex: Exception) {
            // A failure while collecting, compressing or uploading is only printed, so the crash
            // is still forwarded.
            ex.printStackTrace()
        } finally {
            throwToDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler, t, e)
        }
    }

    private fun saveCrashReportFile(context: Context, e: Throwable): File {
        val crashReportFile = File(context.filesDir.absolutePath + "/log/crash_report.log")
        if (crashReportFile.exists())
            crashReportFile.delete()

        val crashInfo = makeCrashInfo(context, e)
        // The readable crash text goes to LogUtil, while the file receives only the encrypted
        // form.
        LogUtil.e(tagLog, "uncaughtException: $crashInfo")
        saveToFile(crashReportFile, Utils.aes256Encryption(crashInfo))

        return crashReportFile
    }

    private fun makeCrashInfo(context: Context, e: Throwable): String {
        val sCrashTime = getFormattedCrashTime()
        val sDeviceInfo = getFormattedDeviceInfo(context)
        val sStackTrace = getStackTrace(e)
        // Time, device info and stack traces are separated by a blank line.
        return "$sCrashTime${System.lineSeparator()}${System.lineSeparator()}" +
                "$sDeviceInfo${System.lineSeparator()}${System.lineSeparator()}" +
                sStackTrace
    }

    /**
     * Uses the device's default time zone; the locale does not change this numeric pattern.
     */
    private fun getFormattedCrashTime(): String = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.KOREA).format(Date())

    private fun getFormattedDeviceInfo(context: Context): String =
        "OS version: ${Build.VERSION.RELEASE}${System.lineSeparator()}" +
                "Device ID: ${Utils.getDeviceId(context)}${System.lineSeparator()}" +
                "Device model: ${Build.MODEL}${System.lineSeparator()}" +
                "APP version: ${Utils.getAppVersion(context)}"

    private fun getStackTrace(th: Throwable): String {
        val sResult: String
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        var err: Throwable? = th

        // Walks the cause chain from th outward, printing each throwable's full trace in turn.
        while (err != null) {
            err.printStackTrace(printWriter)
            err = err.cause
        }

        // The text is taken before the writer is closed.
        sResult = stringWriter.toString()
        printWriter.close()
        return sResult
    }

    private fun saveToFile(file: File, message: String) {
        try {
            // use closes the stream even if write throws; Kotlin's toByteArray encodes as UTF-8.
            FileOutputStream(file).use { stream ->
                stream.write(message.toByteArray())
            }
        } catch (e: Exception) {
            // Write errors are only printed, so the caller still gets the File back.
            e.printStackTrace()
        }
    }

    private fun loadLogFiles(context: Context): List<File> {
        val dir = File(context.filesDir.absolutePath + "/log")
        if (!dir.exists())
            // Creates the directory so that the crash report can later be written into it.
            dir.mkdirs()

        // Skips empty files and anything not starting with "log_", such as crash_report.log and
        // crash_report.zip; a null listing becomes an empty list.
        return dir.listFiles { file -> file.length() > 0 && file.name.startsWith("log_") }?.toList() ?: emptyList()
    }

    private fun compress(files: List<File>): File {
        val password = "ZIP_PASSWORD_PLACEHOLDER".toCharArray()
        val zipFilePath = context.filesDir.absolutePath + "/log/crash_report.zip"
        // The zip path is fixed; the finally cleanup deletes it after every crash.
        val zipFile = ZipFile(zipFilePath, password)

        val zipParameters = ZipParameters().apply {
            aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
            isEncryptFiles = true
            encryptionMethod = EncryptionMethod.AES
        }

        // Every listed file becomes an AES-256 encrypted entry.
        zipFile.addFiles(files, zipParameters)
        return zipFile.file
    }

    private fun throwToDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?, t: Thread, e: Throwable) {
        // Both artifacts are removed before forwarding, because the previous handler ends the
        // process.
        listOf(
            File(context.filesDir.absolutePath + "/log/crash_report.log"),
            File(context.filesDir.absolutePath + "/log/crash_report.zip")
        ).run {
            forEach {
                if (it.exists())
                    it.delete()
            }
        }

        if (defaultUncaughtExceptionHandler != null) {
            // Reinstalls the previous handler as the process default before calling it; with no
            // previous handler, the method simply returns after cleanup.
            Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler)
            Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(t, e)
        }
    }

    /**
     * The upload runs on a new thread, and uncaughtException waits for it to finish (10 s at
     * most, so a crash without network doesn't hang), since the previous handler ends the
     * process. The zip is read first, since the handler deletes it after.
     */
    private fun uploadToFStorage(compressedFile: File, uploadFileName: String) = compressedFile.readBytes().let { bytes ->
        thread(start = true) {
            val storage = Firebase.storage
            val storageRef = storage.reference.child("native/android/log/real/${uploadFileName}")
            // runCatching swallows a timeout or upload failure, so the thread always ends and join
            // returns.
            runCatching { Tasks.await(storageRef.putStream(bytes.inputStream()), 10, TimeUnit.SECONDS) }
        }.join()
    }
}
