/*
 * Tests the messaging service's handling of data messages. receive passes a RECEIVE intent through
 * handleIntent, and then finds the posted notification by its body text. The checks cover the
 * high-importance default channel, the title falling back to the app name, and a tap intent that
 * opens MainActivity with the message's url, kept separately for each notification.
 */
package kr.belravik.caregiver.lib.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import kr.belravik.caregiver.R
import kr.belravik.caregiver.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** A data message as FCM hands it over; the SDK's own dispatch calls onMessageReceived. */
    private fun receive(vararg data: Pair<String, String>): Notification {
        // With the RECEIVE action, handleIntent lets the messaging SDK dispatch to
        // onMessageReceived; each pair becomes an intent extra.
        service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { putExtra(it.first, it.second) } })
        // allNotifications keeps earlier posts, so the notification is picked by this message's
        // body; single fails on zero or several matches.
        return shadowOf(manager).allNotifications.single { it.extras.getString(Notification.EXTRA_TEXT) == data.toMap()["body"] }
    }

    @Test fun dataMessageShowsNotificationThatOpensMainWithUrl() {
        val n = receive("title" to "Visit", "body" to "A new job", "url" to "/job/12")
        val channel = app.getString(R.string.default_notification_channel_id)
        assertEquals(channel, n.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(channel).importance)
        assertEquals("Visit", n.extras.getString(Notification.EXTRA_TITLE))
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("/job/12", tap.getStringExtra("url"))

        // A message with no title is shown under the app name.
        assertEquals(app.getString(R.string.app_name), receive("body" to "No title").extras.getString(Notification.EXTRA_TITLE))
    }

    @Test fun eachNotificationKeepsItsOwnUrl() {
        val first = receive("body" to "one", "url" to "/a")
        receive("body" to "two", "url" to "/b")
        // The second message must not change the first notification's tap intent, which would show
        // up here as /b.
        assertEquals("/a", shadowOf(first.contentIntent).savedIntent.getStringExtra("url"))
    }
}
