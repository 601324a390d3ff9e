/*
 * Thin wrappers that create a notification channel and start or stop foreground mode for
 * AccompanySocketService, passing each argument straight to the platform call.
 */
package kr.belravik.caregiver.ui

import android.app.Notification
import android.app.NotificationChannel

import kr.belravik.caregiver.service.AccompanySocketService

internal object ApiModelOutline0 {
  fun createNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
    return NotificationChannel(id, name, importance)
  }

  fun noOp() {
  }

  fun startServiceForeground(
    service: AccompanySocketService,
    id: Int,
    notification: Notification,
    foregroundServiceType: Int,
  ) {
    // On recent Android versions the type must be among the foreground service types the service
    // declares in its manifest.
    service.startForeground(id, notification, foregroundServiceType)
  }

  fun stopServiceForeground(service: AccompanySocketService, id: Int) {
    // The Int reaches stopForeground as its flags value.
    service.stopForeground(id)
  }
}
