/*
 * Downloads a file from a URL into external storage while a horizontal progress dialog shows how
 * far it has got, then posts a notification and reports the outcome to a callback. downloadFile
 * runs in a coroutine on the main thread, moves to the IO dispatcher for the network and disk
 * work, and switches back to Main for each progress update. Once the dialog is dismissed it calls
 * sendNotification and then the callback. On success the notification opens the file as a PDF, and
 * on failure it opens MainActivity.
 */
package kr.belravik.caregiver.lib.network

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.belravik.caregiver.R
import kr.belravik.caregiver.ui.MainActivity
import kr.belravik.caregiver.utils.Utils

class DownloadTask(private val mCtx: Context) {
    /**
     * The Main dispatcher makes the dialog, the notification and the callback run on the UI
     * thread. Nothing here cancels the Job, so a launched download keeps going until it ends.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * The callback is called on Main with true only when the whole stream was copied and the
     * notification was posted. Any exception in that chain ends in false.
     */
    fun downloadFile(fileName: String, fileUrl: String, callback: (Boolean) -> Unit) {
        scope.launch {
            var file: File? = null
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            var dialog: ProgressDialog? = null
            try {
                // 진행 상태 다이얼로그 형태 (progressbar)
                dialog = ProgressDialog(mCtx).apply {
                    setMessage(fileName)
                    isIndeterminate = false
                    max = 100
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    show()
                }

                // IO Dispatcher 를 추가하여 네트워크 및 디스크 I/O 작업을 처리
                val success = withContext(Dispatchers.IO) {
                    // Scoped Storage를 사용하여 파일을 다운로드
                    file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File(downloadsDir, fileName)
                    } else {
                        // sd 카드 경로에 디렉토리가 없으면 만든 뒤 그 안에 파일 다운로드
                        val dir = File(Utils.sdCardPath())
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        // The path is built by string concatenation, so the file lands inside dir
                        // only if sdCardPath() ends with a separator.
                        File(Utils.sdCardPath() + fileName)
                    }
                    try {
                        val url = URL(fileUrl)
                        val conn = url.openConnection()
                        conn.connectTimeout = DEFAULT_TIMEOUT
                        conn.readTimeout = DEFAULT_TIMEOUT
                        conn.connect()
                        conn.getInputStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val fileLength = conn.contentLength
                                val data = ByteArray(1024)
                                var total: Long = 0
                                var count: Int
                                // read fills up to 1024 bytes and returns the count, or -1 at end
                                // of stream, which ends the loop.
                                while (input.read(data).also { count = it } != -1) {
                                    total += count
                                    if (fileLength > 0) {
                                        // Main Dispatcher 를 추가하여 UI 업데이트 작업을 처리
                                        withContext(Dispatchers.Main) {
                                            // The total is converted to Float so the
                                            // multiplication by 100 stays fractional. For example,
                                            // 512000 of 1024000 bytes gives 50. Each chunk costs a
                                            // switch to the main thread.
                                            dialog?.progress = (total.toFloat() * 100 / fileLength).toInt()
                                        }
                                    }
                                    output.write(data, 0, count)
                                }
                            }
                        }
                        // This is the value withContext returns as success.
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Scoped Storage 파일 정리
                        file?.let {
                            if (it.exists()) {
                                it.delete()
                            }
                        }
                        false
                    }
                }
                dialog?.dismiss()
                // file is always assigned before the inner try, so the !! holds once withContext
                // returns. If building the path throws, control goes to the outer catch instead.
                sendNotification(success, fileName, file!!,downloadsDir)
                callback(success)
            } catch (e: Exception) {
                dialog?.dismiss()
                callback(false)
            }
        }
    }

    @SuppressLint("NotificationTrampoline")
    private fun sendNotification(flag: Boolean, fileName: String, file: File,publicDir: File) {
        val nm = mCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On success the text adds a second line with the saved path, using the public Downloads
        // directory from API 29 and the SD card path below that.
        val notifyText = "$fileName ${if (flag) """
     ${mCtx.getString(R.string.care_report_download_success)}
     파일경로 : ${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "$publicDir/" else Utils.sdCardPath()}$fileName
     """.trimIndent() else mCtx.getString(R.string.care_report_download_fail)}"

        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Oreo
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TODO("VERSION.SDK_INT < O")
            }
            // The app name serves as both the channel id and the user-visible channel name.
            val channel = NotificationChannel(
                mCtx.getString(R.string.app_name),
                mCtx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH
            )
            nm.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(mCtx, channel.id)
        } else {
            builder = NotificationCompat.Builder(mCtx)
        }
        builder.apply {
            setSmallIcon(R.mipmap.ic_launcher)
            setContentTitle(mCtx.getString(R.string.app_name))
            setContentText(notifyText)
            setAutoCancel(true)

            // 알림 터치시 반응
            val notiPendingIntent: PendingIntent
            // 알림 PendingIntent 의 flag 값으로 FLAG_UPDATE_CURRENT 값을 가질 때 FLAG_IMMUTABLE 값을 필요로 함 (API 31)
            val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            if (flag) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                // API 24 이상에서 file:// 스키마 사용에 노출 에러 발생할 시 FileProvider 승인 부여하여 진행
                val fileUri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover the file's location, or this call throws.
                    fileUri = FileProvider.getUriForFile(mCtx, "kr.belravik.caregiver.fileprovider", file)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    fileUri = Uri.fromFile(file)
                }
                // The MIME type is fixed to PDF whatever the extension of fileName.
                intent.setDataAndType(fileUri,"application/pdf")

                // With request code 0 and FLAG_UPDATE_CURRENT, a later notification whose intent
                // is equal reuses and updates this PendingIntent.
                notiPendingIntent = PendingIntent.getActivity(mCtx, 0, intent, pendingIntentFlag)
            } else {
                // 알림 터치
                val mIntent = Intent(mCtx, MainActivity::class.java)
                notiPendingIntent = PendingIntent.getActivity(mCtx, 0, mIntent, pendingIntentFlag)
            }
            setContentIntent(notiPendingIntent)

            // 사운드 진동설정
            setVibrate(longArrayOf(1000, 1000))
            setStyle(NotificationCompat.BigTextStyle().bigText(notifyText))
            setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            priority = NotificationCompat.PRIORITY_HIGH
        }
        val notification = builder.build()
        // The id comes from the clock truncated to Int, so each notification usually gets its own
        // id and does not replace the earlier ones.
        nm.notify(System.currentTimeMillis().toInt(), notification)
    }

    companion object {
        /**
         * These 30000 ms apply separately to connecting and to each read.
         */
        private const val DEFAULT_TIMEOUT = 30 * 1000
    }
}
