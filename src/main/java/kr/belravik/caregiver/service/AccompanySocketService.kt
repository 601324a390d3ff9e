/*
 * Runs a location-reporting loop as a started, foreground-capable service and reports to the
 * caller through the ResultReceiver passed in the start Intent. onStartCommand hands that receiver
 * and a job id to startPolling, which launches one IO coroutine: init starts location updates and
 * foreground mode, a start result reports permission and GPS state, and then a JSON snapshot is
 * sent every POLLING_CYCLE milliseconds. Failed checks in getAccompanyModel throw an exception
 * whose message is a negative RR_ code; the catch block forwards that code and stops the service.
 * The location callback writes latitude and longitude, and the polling loop reads them.
 */
package kr.belravik.caregiver.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.security.InvalidParameterException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kr.belravik.caregiver.R
import kr.belravik.caregiver.ui.MainActivity
import kr.belravik.caregiver.utils.LogUtil
import kr.belravik.caregiver.utils.device.BatteryHelper
import kr.belravik.caregiver.utils.device.BluetoothHelper
import kr.belravik.caregiver.utils.device.LocationHelper
import kr.belravik.caregiver.vo.AccompanyVO

class AccompanySocketService : Service() {
    companion object {
        const val ACTION_PUSH_CLICK = "accompany"

        /**
         * Result codes for ResultReceiver.send; the negative ones also serve as exception messages
         * in getAccompanyModel so the catch block can map them back.
         */
        const val RR_START = 0
        const val RR_LOCATION_UPDATED = 1
        const val RR_PERMISSION_DENIED = -1
        const val RR_NETWORK_PROVIDER_DISABLED = -2
        const val RR_GPS_PROVIDER_DISABLED = -3

        const val KEY_PERMISSIONS = "permissions"
        const val KEY_GPS_PROVIDER = "gps_provider"
        const val KEY_USER_LOCATION = "user_location"

        private const val tagLog = "AccompanySocketService"
        /**
         * Delay between location reports, in milliseconds (60000 ms is one minute).
         */
        private const val POLLING_CYCLE = 60000L
        /**
         * Notification id passed to startForeground.
         */
        private const val LOCATION_SERVICE_ID = 5512
        const val LOCATION_SERVICE_REQUEST = 9312
    }

    /**
     * Holds the single polling coroutine; startPolling uses isActive to refuse a second loop.
     */
    private var job: Job? = null
    /**
     * Overwritten by the location callback set in init; stays 0.0 until a non-null location
     * arrives, so early reports can carry 0.0/0.0.
     */
    private var latitude: Float = 0.0f
    private var longitude: Float = 0.0f
    /**
     * Built lazily on first use by createNotification. FLAG_IMMUTABLE is added from API 31 (S),
     * where a mutability flag is required.
     */
    private val pendingIntent: PendingIntent by lazy {
        PendingIntent.getActivity(
            this,
            LOCATION_SERVICE_REQUEST,
            Intent(this, MainActivity::class.java).apply {
                action = ACTION_PUSH_CLICK
            },
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * When the system restarts a sticky service with a null Intent, nothing runs here, so no
     * polling starts until the service is started again with a callback and job id.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.apply {
            val callback = getParcelableExtra<ResultReceiver>("callback")
            val jobId = getIntExtra("jobId", -1)
            startPolling(callback, jobId)
        }
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.d(tagLog, "onCreate: ")
    }

    /**
     * Stops location updates and cancels the coroutine. Cancellation surfaces in delay, and the
     * resulting exception reaches the catch block in startPolling.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tagLog, "onDestroy: ")
        LocationHelper.stopLocationUpdates()
        if (job?.isActive == true) {
            job?.cancel()
        }
    }

    private fun startPolling(callback: ResultReceiver?, jobId: Int) {
        // Both extras are required. A missing callback or the -1 default job id only logs an
        // error.
        if (!(callback == null || jobId == -1)) {
            if (job?.isActive == true) {
                LogUtil.d(tagLog, "startAccompanySocketService: already running")
                return
            }
            LogUtil.d(tagLog, "startAccompanySocketService: start")
            job = CoroutineScope(Dispatchers.IO).launch {
                // init runs first so that location updates and foreground mode are active before
                // the first report.
                init(callback)
                handleCallback(
                    callback, RR_START, permissionGranted(),
                        LocationHelper.isGPSProviderEnabled(this@AccompanySocketService)
                )
                try {
                    // Loops until getAccompanyModel throws or the job is cancelled; each pass
                    // sends one RR_LOCATION_UPDATED bundle and then waits a full cycle.
                    while (true) {
                        val result = getAccompanyModel(jobId)
                        handleCallback(callback, RR_LOCATION_UPDATED, result)
                        delay(POLLING_CYCLE)
                    }
                } catch (e: Exception) {
                    // Matches the message text against the stringified codes, for example "-3"
                    // becomes RR_GPS_PROVIDER_DISABLED. Any other message sends nothing but still
                    // stops the service below.
                    when (e.message) {
                        "$RR_PERMISSION_DENIED" -> {
                            handleCallback(callback, RR_PERMISSION_DENIED)
                        }

                        "$RR_NETWORK_PROVIDER_DISABLED" -> {
                            handleCallback(callback, RR_NETWORK_PROVIDER_DISABLED)
                        }

                        "$RR_GPS_PROVIDER_DISABLED" -> {
                            handleCallback(callback, RR_GPS_PROVIDER_DISABLED)
                        }
                        else -> {}
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                    }
                    stopSelf()
                }
            }
        } else {
            LogUtil.e(
                tagLog,
                "startAccompanySocketService: cannot start, callback: $callback, job id: $jobId"
            )
        }
    }

    /**
     * Registers a callback that ignores null locations and stores the latest coordinates in the
     * fields.
     */
    private fun init(callback: ResultReceiver) {
        LocationHelper.startLocationUpdates(this)
        LocationHelper.addCurrentLocationCallback {
            it ?: return@addCurrentLocationCallback
            longitude = it.longitude.toFloat()
            latitude = it.latitude.toFloat()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must equal the one used in createNotification, or the notification
            // has no channel on API 26 and later.
            val notificationChannel = NotificationChannel(
                "\ucf00\uc5b4\ub124\uc774\uc158",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // From API 29 the location foreground type is declared. On API 28 plain startForeground is
        // used, and below API 28 the service never enters foreground mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                LOCATION_SERVICE_ID,
                createNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            startForeground(LOCATION_SERVICE_ID, createNotification())
        }
    }

    private fun createNotification(): Notification {
        val builder = NotificationCompat.Builder(
            this,
            "\ucf00\uc5b4\ub124\uc774\uc158"
        ).apply {
            color = Color.parseColor("#BC8877")
            priority = NotificationCompat.PRIORITY_MAX
            setSmallIcon(R.drawable.ic_notification)
            setContentTitle(getString(R.string.notification_location_title))
            setContentText(getString(R.string.notification_location_content))
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            setShowWhen(false)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
        }
        // Asks for the notification to be shown at once rather than after the platform's
        // foreground-service display delay.
        builder.setForegroundServiceBehavior(
            NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
        )
        return builder.build()
    }

    // Failures are reported through the exception message, which carries the result code.
    private fun getAccompanyModel(jobId: Int): String {
        // The checks run in this order, so the first failing one decides the code. For example,
        // with permission granted but both providers off, RR_GPS_PROVIDER_DISABLED is reported.
        if (!permissionGranted()) {
            throw Exception("$RR_PERMISSION_DENIED")
        }
        if (!LocationHelper.isGPSProviderEnabled(this)) {
            throw Exception("$RR_GPS_PROVIDER_DISABLED")
        }
        if (!LocationHelper.isNetworkProviderEnabled(this)) {
            throw Exception("$RR_NETWORK_PROVIDER_DISABLED")
        }

        // After the checks above pass, gps is normally true; it re-reads both providers, so it can
        // differ only if their state changes in between.
        val accompanyVO = AccompanyVO(
            type = "C",
            id = jobId,
            gps = LocationHelper.isGPSProviderEnabled(this)
                    && LocationHelper.isNetworkProviderEnabled(this),
            ble = BluetoothHelper.isEnabled(this),
            soc = BatteryHelper.batteryPercent(this),
            lat = latitude,
            lon = longitude,
            dist = 1,
            reg = (System.currentTimeMillis() / 1000).toString()
        )
        return accompanyVO.toJSONObject().toString()
    }

    /**
     * Arguments in params are read by position, so RR_START needs two Booleans and
     * RR_LOCATION_UPDATED needs one String. A wrong type throws ClassCastException.
     */
    private fun handleCallback(callback: ResultReceiver, resultCode: Int, vararg params: Any?) {
        val bundle = when (resultCode) {
            RR_START -> {
                Bundle().apply {
                    putBoolean(KEY_PERMISSIONS, params[0] as Boolean)
                    putBoolean(KEY_GPS_PROVIDER, params[1] as Boolean)
                }
            }
            RR_LOCATION_UPDATED -> {
                Bundle().apply {
                    putString(KEY_USER_LOCATION, params[0] as String)
                }
            }
            // Failure codes send no bundle; the receiver gets only the code.
            RR_PERMISSION_DENIED -> null
            RR_NETWORK_PROVIDER_DISABLED -> null
            RR_GPS_PROVIDER_DISABLED -> null
            else -> throw InvalidParameterException(
                "is not supported parameter, param: $resultCode"
            )
        }
        callback.send(resultCode, bundle)
    }

    private fun permissionGranted(): Boolean {
        // From API 29 only background location is checked. Below API 29 both fine and coarse
        // location must be granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
        } else {
            for (permission in listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )) {
                if (ContextCompat.checkSelfPermission(
                        this, permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) return false
            }
        }
        return true
    }
}
