/*
 * Runs location tracking as a started service that is controlled by two exact action strings. On
 * the start action it starts LocationTracker with a callback bound to this service. On API 26+ it
 * also registers a notification channel and promotes itself to the foreground, using the location
 * service type on API 29+. On the stop action it halts the tracker, removes the foreground
 * notification on API 24+ and stops itself. Intents that are null, have no action or have any
 * other action are ignored.
 */
package kr.belravik.caregiver.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import kr.belravik.caregiver.R
import kr.belravik.caregiver.logging.location.LocationTracker

class LocationService: Service() {
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		intent?.let {
			it.action?.let {
				if(intent.action == "start location service") {
					LocationTracker.startTracking(this@LocationService)
					// The callback is installed after tracking begins, and both the tracker and
					// the callback receive this same service instance.
					LocationTracker.setCallback(LocationTrackerCallback(this@LocationService))
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Create the NotificationChannel, but only on API 26+
						val importance = NotificationManager.IMPORTANCE_HIGH
						// The same string resource is passed as the builder's channel id below, so
						// the notification is posted to this channel.
						val channel = NotificationChannel(
								getString(R.string.default_notification_channel_id),
								getString(R.string.app_name),
								importance)
						// Register the channel with the system
						val notificationManager =
								getSystemService(
										NOTIFICATION_SERVICE) as NotificationManager
						// Creating a channel whose id already exists does not add a duplicate, so
						// repeated start commands are harmless here.
						notificationManager.createNotificationChannel(channel)
					}
					// From API 26 a started service must go foreground. The overload that takes a
					// service type exists only from API 29.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						val color = Color.parseColor("#BC8877")
						val builder =
								NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
						builder.setColor(color)
							.setPriority(NotificationCompat.PRIORITY_MAX)
							.setSmallIcon(R.drawable.ic_notification)
							.setContentTitle(getString(R.string.notification_location_title))
							.setContentText(getString(R.string.notification_location_content))
							.setAutoCancel(true)
							.setShowWhen(false)
							.setSound(RingtoneManager.getDefaultUri(
									RingtoneManager.TYPE_NOTIFICATION))
							.setDefaults(
									Notification.FOREGROUND_SERVICE_IMMEDIATE or Notification.DEFAULT_VIBRATE
							)
						val notification: Notification = builder.build()
						// Both branches use the same notification id, so later calls replace one
						// notification rather than adding a second.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startForeground(
								5512,
								notification,
								ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
						) else startForeground(5512, notification)
					}
				}
				else if(intent.action == "stop location service"){
					LocationTracker.stopTracking()
					// The STOP_FOREGROUND_REMOVE overload exists only from API 24, so older
					// devices skip this step and go straight to stopSelf.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						stopForeground(STOP_FOREGROUND_REMOVE)
					}
					stopSelf()
				}

			}
		}
		// Every path, including ignored intents, returns the base implementation's result.
		return super.onStartCommand(intent, flags, startId)
	}

    override fun onBind(intent: Intent): IBinder? {
        TODO("Return the communication channel to the service.")
    }

}
