/*
 * Opens URLs either in an outside app through ACTION_VIEW or in the SDK's own web view screen, and
 * percent-decodes text.
 */
package io.adrop.ads.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.adrop.ads.banner.AdropQuestActivity
import io.adrop.ads.logger.SimpleLogger

internal object UrlUtils {
    /**
     * Opens the URL in the device's browser, or in the SDK's web view when no browser takes it.
     */
    fun open(context: Context, url: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as the application.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            // Any failure to start, such as no app handling the URI, falls back to the in-app
            // screen.
            openInApp(context, url)
        }
    }

    /**
     * Opens the URL in the SDK's own web view screen (AdropQuestActivity).
     */
    fun openInApp(context: Context, url: String) {
        try {
            val intent = Intent(context, AdropQuestActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("ADROP_QUEST_DESTINATION_URL", url)
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failure here is only logged, and the caller is not told.
            SimpleLogger(UrlUtils::class.java).e("Failed to open $url: ${e.message}")
        }
    }

    /** Percent-decodes the text; malformed escapes are left as they are. */
    fun decode(value: String): String = Uri.decode(value)
}
