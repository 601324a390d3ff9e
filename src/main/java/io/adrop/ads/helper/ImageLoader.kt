/*
 * Downloads an image at most once into app-specific external storage, then calls back whether or
 * not the download worked.
 */
package io.adrop.ads.helper

import android.content.Context
import android.os.Environment
import io.adrop.ads.AdropInternal
import java.io.File
import java.net.URL
import java.util.zip.CRC32
import kotlinx.coroutines.launch

/**
 * Fetches an image into the splash image folder, under the file AdropSplashAdImpl.imageFileFor
 * names for its URL. An image already there is not fetched again.
 */
internal object ImageLoader {
    /**
     * Runs on the SDK's scope; the callback comes once the file is there or the fetch has failed,
     * and at once for an empty URL.
     */
    fun load(context: Context, url: String, callback: () -> Unit) {
        // An empty URL skips the download and calls back at once, on the caller's thread.
        if (url.isEmpty()) return callback()
        AdropInternal.getInstance().scope.launch {
            try {
                val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
                dir.mkdirs()
                val crc32 = CRC32()
                // The CRC32 of the URL's UTF-8 bytes names the file, so the same URL always maps
                // to the same file. The value is unsigned; for example, a CRC of 0x1A2B3C4D gives
                // adrop_ad_439041101.png.
                crc32.update(url.toByteArray())
                val file = File(dir, "adrop_ad_${crc32.value}.png")
                if (!file.exists()) {
                    // Written aside and renamed, so a reader never finds half a file.
                    val part = File.createTempFile("adrop_ad_", ".part", dir)
                    URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                    // If the rename fails, the temporary copy is deleted and no image file is
                    // left.
                    if (!part.renameTo(file)) part.delete()
                }
            } catch (_: Exception) {
            }
            // Runs after a success or a swallowed failure alike, on the IO dispatcher rather than
            // the main thread, so the caller has to check whether the file exists.
            callback()
        }
    }
}
