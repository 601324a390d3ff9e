/*
 * Downloads a file from a URL into the device's Downloads storage in one of two ways: through
 * MediaStore, or by writing straight into the public Downloads directory. Both methods run on the
 * IO dispatcher, copy the stream in 1024-byte chunks, and switch to the main dispatcher for each
 * progress report. Intermediate percentages are reported only when the server sends a positive
 * content length, and 100 is reported once the copy ends. Exceptions come back as Result.failure
 * instead of being thrown.
 */
package kr.belravik.caregiver.repository

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileDownloadRepositoryImpl(
    private val context: Context
) : FileDownloadRepository {

    override suspend fun saveToMediaStore(
        fileName: String,
        fileUrl: String,
        updateProgress: (Int) -> Unit
    ): Result<Uri> = withContext(Dispatchers.IO) {
        // Declared outside the try so the catch block can delete an entry inserted before the
        // failure; it stays null if the insert itself threw.
        var uri: Uri? = null
        // Any exception, including a null insert result, is returned as a failure rather than
        // thrown; an entry already inserted is removed.
        try {
            val contentValues = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                // A pending entry is hidden from other apps while its bytes are written; the flag
                // is cleared only after the whole copy finishes.
                put(MediaStore.Downloads.IS_PENDING, 1)
            }

            val contentResolver = context.contentResolver
            uri =
                contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)!!

            contentResolver.openOutputStream(uri)?.use { stream ->
                val url = java.net.URL(fileUrl)
                val connection = url.openConnection()
                // Both timeouts are in milliseconds, so a connect or read stall longer than 3 s
                // throws and ends in a failure result.
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                connection.connect()

                connection.getInputStream().use { inputStream ->
                    val totalSize = connection.contentLength
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    var downloadedSize = 0L

                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        stream.write(buffer, 0, bytesRead)
                        downloadedSize += bytesRead

                        // contentLength is -1 when the server sends no length, which suppresses
                        // every per-chunk report.
                        if (totalSize > 0) {
                            // Progress is sent after each chunk; for example, 512000 of 1024000
                            // bytes gives 51200000 / 1024000 = 50.
                            val progress = (downloadedSize.toFloat() * 100 / totalSize).toInt()
                            withContext(Dispatchers.Main) {
                                updateProgress(progress)
                            }
                        }
                    }
                }
                // Clearing the reused ContentValues means the update changes only the pending
                // flag.
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)
                withContext(Dispatchers.Main) {
                    // Sent even when the length was unknown, so the caller still sees completion.
                    updateProgress(100)
                }
            }
            Result.success(uri)
        } catch (e: Exception) {
            uri?.let { context.contentResolver.delete(it, null, null) }
            Result.failure(e)
        }
    }

    override suspend fun saveToSharedStorage(
        fileName: String,
        fileUrl: String,
        updateProgress: (Int) -> Unit
    ): Result<Uri> = withContext(Dispatchers.IO) {
        try {
            // The file is created directly in this directory under fileName, and FileOutputStream
            // replaces any existing file of that name.
            val downloadsFolder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val url = java.net.URL(fileUrl)
            val connection = url.openConnection()
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            connection.connect()

            connection.getInputStream().use { inputStream ->
                FileOutputStream(File(downloadsFolder, fileName)).use { outputStream ->
                    val totalSize = connection.contentLength
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    var downloadedSize = 0L

                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        // Unlike saveToMediaStore, the progress for a chunk is reported before
                        // that chunk is written.
                        downloadedSize += bytesRead

                        if (totalSize > 0) {
                            val progress = (downloadedSize.toFloat() * 100 / totalSize).toInt()
                            withContext(Dispatchers.Main) {
                                updateProgress(progress)
                            }
                        }
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    withContext(Dispatchers.Main) {
                        updateProgress(100)
                    }
                }
            }

            // The result is a file Uri built from the same path, not a MediaStore content Uri.
            Result.success(Uri.fromFile(File(downloadsFolder, fileName)))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
