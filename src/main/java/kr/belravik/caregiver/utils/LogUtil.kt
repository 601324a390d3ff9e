/*
 * Writes the app's log lines to rotating files in the app's private storage, passing each line
 * through Utils.aes256Encryption before it is written. init must run once before any other call,
 * because every logging method uses the lateinit logger it sets up. The tag helpers only prefix
 * the message with a level letter. The Retrofit, SharedPreferences and Firebase helpers build
 * multi-line text and pass it to those helpers.
 */
package kr.belravik.caregiver.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.Logger
import java.util.logging.LogRecord

import okhttp3.RequestBody

import okio.Buffer

import retrofit2.Call
import retrofit2.Response

object LogUtil {
    /**
     * The %g is the FileHandler generation number, so the files are log_0.txt to log_4.txt, and
     * log_0.txt is the one being written.
     */
    private const val LOG_FILE_NAME = "log_%g.txt"
    private const val LOG_FILE_MAX_COUNT = 5
    /**
     * This is 1024 * 1024 * 2 = 2,097,152 bytes per file. With five files the log keeps at most
     * about 10 MB before the oldest content is dropped.
     */
    private const val LOG_FILE_SIZE_LIMIT = 1024 * 1024 * 2

    private lateinit var logger: Logger

    fun init(context: Context) {

        val logDirectoryPath = context.filesDir.absolutePath + File.separator + "/log"

        File(logDirectoryPath).mkdirs()

        val logFilePath = logDirectoryPath + File.separator + LOG_FILE_NAME

        // The final true opens in append mode, so restarting the app continues the existing files
        // instead of truncating them.
        val fileHandler = FileHandler(logFilePath, LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true).apply {
            // Each log line is written to the file AES-256 encrypted
            formatter = object : Formatter() {
                override fun format(r: LogRecord): String {
                    // The timestamp is taken when the record is formatted, not from the
                    // LogRecord's own time, and it is prefixed to the plain message before
                    // encryption.
                    val format =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS: ", Locale.US).format(
                            Date()
                        ) + r.message
                    val encrypted = Utils.aes256Encryption(format)
                    return encrypted + System.lineSeparator()
                }
            }
        }

        logger = Logger.getLogger(javaClass.simpleName).apply {
            addHandler(fileHandler)
            level = Level.ALL
            // Turning off parent handlers keeps records out of the root logger's console output,
            // so they reach only the file.
            useParentHandlers = false
        }
    }

    /**
     * Every helper logs at Level.INFO. The severity appears only as the letter in the V/, I/, D/,
     * E/, W/ or A/ prefix.
     */
    fun v(tag: String, msg: String) {
        logger.log(Level.INFO, String.format(Locale.KOREA, "V/%s: %s", tag, msg))
    }

    fun i(tag: String, msg: String) {
        logger.log(Level.INFO, String.format(Locale.KOREA, "I/%s: %s", tag, msg))
    }

    fun d(tag: String, msg: String) {
        logger.log(Level.INFO, String.format(Locale.KOREA, "D/%s: %s", tag, msg))
    }

    fun e(tag: String, msg: String) {
        logger.log(Level.INFO, String.format(Locale.KOREA, "E/%s: %s", tag, msg))
    }

    fun w(tag: String, msg: String) {
        logger.log(Level.INFO, String.format(Locale.KOREA, "W/%s: %s", tag, msg))
    }

    fun a(tag: String, msg: String) {
        logger.log(Level.INFO, String.format(Locale.KOREA, "A/%s: %s", tag, msg))
    }

    /**
     * Writes one verbose entry with the request method, host, path segments as JSON, headers,
     * query and body, followed by the response body serialized with Gson.
     */
    fun <T> restfulAPISuccessLog(call: Call<T>, response: Response<T>) {
        val request = call.request()

        v(
            "Restful API", "---- REQUEST(${call.request().method}) ----" +
                    System.lineSeparator() +
                    "url: ${request.url.host}" +
                    System.lineSeparator() +
                    "path segments: ${Gson().toJson(request.url.pathSegments)}" +
                    System.lineSeparator() +
                    "header: ${request.headers}" +
                    "query: ${request.url.query}" +
                    System.lineSeparator() +
                    "body: ${readBodyAsString(request.body)}" +
                    System.lineSeparator() +
                    "---- RESPONSE ----" +
                    System.lineSeparator() +
                    "body: ${Gson().toJson(response.body())}"
        )
    }

    /**
     * Uses the same request layout as the success log, but logs at the W prefix and replaces the
     * response body with the throwable's stack traces.
     */
    fun <T> restfulAPIFailLog(call: Call<T>, throwable: Throwable) {
        val request = call.request()

        w(
            "Restful API", "---- REQUEST(${call.request().method}) ----" +
                    System.lineSeparator() +
                    "url: ${request.url.host}" +
                    System.lineSeparator() +
                    "path segments: ${Gson().toJson(request.url.pathSegments)}" +
                    System.lineSeparator() +
                    "header: ${request.headers}" +
                    "query: ${request.url.query}" +
                    System.lineSeparator() +
                    "body: ${readBodyAsString(request.body)}" +
                    System.lineSeparator() +
                    "---- RESPONSE ----" +
                    System.lineSeparator() +
                    "throwable: ${getStackTrace(throwable)}"
        )
    }

    fun registerSharedPreferencesLog(sharedPreferences: SharedPreferences) {
        // The whole preferences map is converted to a JSON object so that single keys can be
        // removed before it is logged.
        val preferences = JsonParser().parse(Gson().toJson(sharedPreferences.all)) as JsonObject

        // The AUTHORIZATION entry is dropped, so its value never reaches the log file.
        preferences.remove("AUTHORIZATION")

        i(
            "Preferences",
            "---- Register Shared Preferences ----" + System.lineSeparator() + preferences.toString()
        )
    }

    fun firebaseMessageReceiveLog(remoteMessage: RemoteMessage) {
        v(
            "Firebase Message Received",
            "---- Message Received ----" + System.lineSeparator() + "data: ${remoteMessage.data}"
        )
    }

    private fun getStackTrace(throwable: Throwable?): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)

        var temp = throwable

        // Prints the throwable and then each cause in turn into the same writer until the cause
        // chain ends. A null throwable yields an empty string.
        while (temp != null) {
            temp.printStackTrace(pw)

            temp = temp.cause
        }

        val s = sw.toString()

        pw.close()

        return s
    }

    /**
     * Copies the body into an okio Buffer and reads it back as UTF-8. A null body returns null,
     * which the string templates above render as "null".
     */
    private fun readBodyAsString(body: RequestBody?): String? {
        var string: String? = null

        body?.let {
            val buffer = Buffer()
            body.writeTo(buffer)

            string = buffer.readUtf8()
        }

        return string
    }

}
