/*
 * Wraps the fused location provider and the platform LocationManager to check provider settings,
 * fetch one location fix, and run repeated updates. getCurrentLocation makes a single
 * high-accuracy request and reports null when neither location permission is granted or the
 * request fails. Continuous tracking starts with startLocationUpdates and ends with
 * stopLocationUpdates, and each fix is forwarded to the listener most recently set by
 * addCurrentLocationCallback. Both paths store their client in the shared fusedLocationClient
 * field, and stopLocationUpdates removes the shared locationCallback from whichever client was
 * stored last. The listener should be set before updates start, or early fixes are dropped.
 */
package kr.belravik.caregiver.utils.device

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

/**
 * class: LocationHelper
 * description: 디바이스 gps helper 모음
 */
object LocationHelper {
    private const val LOCATION_INTERVAL_MILLS = 3000L
    /**
     * Tracking asks for a fix every 3000 ms at balanced power accuracy.
     */
    private val locationRequest = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, LOCATION_INTERVAL_MILLS).build()
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * There is a single listener slot: a later addCurrentLocationCallback replaces the earlier
     * one, and the listener stays set after updates stop.
     */
    private var currentLocationCallback: ((Location?) -> Unit)? = null

    /**
     * gps provider 설정 확인
     *
     * @param context 컨텍스트
     *
     * @return boolean
     */
    fun isGPSProviderEnabled(context: Context): Boolean {
        // Returns false instead of throwing when the provider lookup raises
        // IllegalArgumentException.
        return try {
            (context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 네트워크 provider 설정 확인
     *
     * @param context 컨텍스트
     *
     * @return boolean
     */
    fun isNetworkProviderEnabled(context: Context): Boolean {
        return try {
            (context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager).isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 현재 위치를 반환하는 함수
     *
     * @param context 컨텍스트
     * @param callback 위치 콜백
     */
    fun getCurrentLocation(context: Context, callback: (Location?) -> Unit) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Either fine or coarse permission is enough; with neither, the callback gets null at once
        // and no request is made.
        if (ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The token comes from a new source that is never cancelled, so the request runs until
            // the provider answers or fails.
            fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                CancellationTokenSource().token,
            ).addOnSuccessListener { location ->
                callback(location)
            }.addOnFailureListener {
                callback(null)
            }
        } else {
            callback(null)
        }
    }

    /**
     * 위치 추적 시작
     * @param context 컨텍스트
     */
    fun startLocationUpdates(context: Context) {
        val client = LocationServices.getFusedLocationProviderClient(context)
        // Results arrive on the main looper, so locationCallback runs on the main thread.
        client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        // Kept so that stopLocationUpdates can remove the same callback later.
        fusedLocationClient = client
    }

    fun addCurrentLocationCallback(currentLocationCallback: (Location?) -> Unit) {
        this.currentLocationCallback = currentLocationCallback
    }

    /**
     * 위치 추적 멈추기
     */
    fun stopLocationUpdates() {
        // Guards the lateinit field, so stopping before any start or one-shot fetch does nothing.
        if (::fusedLocationClient.isInitialized) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * 위치 update 결과 콜백 함수
     */
    private val locationCallback = object : LocationCallback() {
        // Only the newest fix in each batch is forwarded, and a batch without one is dropped.
        override fun onLocationResult(locationResult: LocationResult) {
            val lastLocation = locationResult.lastLocation
            if (lastLocation != null) {
                currentLocationCallback?.invoke(lastLocation)
            }
        }
    }
}
