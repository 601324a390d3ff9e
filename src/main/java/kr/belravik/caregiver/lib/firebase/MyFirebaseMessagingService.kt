/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity
 * with the message's url as an extra. onMessageReceived logs the message, then reads title, body
 * and url from the data map. Any of these is null when its key is absent. sendNotification makes
 * sure the channel exists and posts the notification, and createNotification builds it, including
 * the tap intent.
 */
package kr.belravik.caregiver.lib.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Calendar

import kr.belravik.caregiver.R
import kr.belravik.caregiver.ui.MainActivity
import kr.belravik.caregiver.utils.LogUtil

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * The new token is only handed to the superclass; nothing here stores or sends it.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // 메세지 로그
        LogUtil.firebaseMessageReceiveLog(remoteMessage)

        sendNotification(
            remoteMessage.data["title"],
            remoteMessage.data["body"],
            remoteMessage.data["url"]
        )
    }

    private fun sendNotification(title: String?, message: String?, url: String?) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Oreo 이상은 알림 채널 생성 필요
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every message. Creating a channel whose id already exists doesn't make
            // a second one, and it doesn't change that channel's importance.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        // The id is the current time in milliseconds cut to an Int, so later messages add new
        // notifications instead of replacing older ones. Two messages in the same millisecond
        // share an id, and the second replaces the first.
        notificationManager.notify(
            (Calendar.getInstance()).timeInMillis.toInt(),
            createNotification(title, message, url)
        )
    }

    private fun createNotification(
        title: String?,
        message: String?,
        url: String?
    ): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)

        // If MainActivity is already on top, it gets the intent through onNewIntent and no new
        // copy is created.
        notificationIntent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP

        val bundle = Bundle()
        bundle.putString("url", url)
        notificationIntent.putExtras(bundle)

        // The request code follows the url, so a notification keeps its own url when another
        // message's PendingIntent is made (FLAG_UPDATE_CURRENT would overwrite a shared one).
        val pendingIntent = PendingIntent.getActivity(
            this,
            url.hashCode(),
            notificationIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The same channel id as above is used. From Android O on, the channel's settings decide
        // sound and importance, and the priority, sound and defaults set below take effect only on
        // older versions.
        return NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id)).apply {
            color = ContextCompat.getColor(this@MyFirebaseMessagingService, R.color.app_color)
            setSmallIcon(R.drawable.ic_notification)
            // BigTextStyle shows the whole message when the notification is expanded;
            // setContentText gives the collapsed single line.
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            // A null or empty title falls back to the app name.
            setContentTitle(if (TextUtils.isEmpty(title)) getString(R.string.app_name) else title)
            setContentText(message)
            priority = Notification.PRIORITY_MAX
            setContentIntent(pendingIntent)
            // Tapping the notification fires the PendingIntent and removes the notification.
            setAutoCancel(true)
            setShowWhen(true) //전송시간
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
        }.build()
    }
}
