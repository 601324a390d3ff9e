/*
 * Serves fused location update requests from the shadowed LocationManager's GPS and network
 * providers, and maps each callback to its listener so that removal can unregister it.
 */
package kr.belravik.caregiver.server

import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for Play services' fused location, which needs the Google Play services app (absent
 * here: the client fails with "LocationServices.API is not available"). The fused client's update
 * calls that LocationHelper makes are answered from the device's own LocationManager (its GPS and
 * network providers), which Robolectric shadows: runs and tests set positions there.
 * The client is Play services' own (LocationServices.getFusedLocationProviderClient), internal class zzbp.
 */
@Implements(className = "com.google.android.gms.internal.location.zzbp", isInAndroidSdk = false)
class ShadowFusedLocation {
    private val listeners = HashMap<LocationCallback, LocationListener>()
    private val locationManager get() = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)

    @Implementation
    protected fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
        listeners[callback] = listener
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            // Only the request's interval is used here, while Play services also honors the
            // request's priority.
            locationManager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper)
        }
        return Tasks.forResult(null)
    }

    @Implementation
    protected fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
