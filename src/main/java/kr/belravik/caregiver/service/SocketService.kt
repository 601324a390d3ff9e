/*
 * Keeps a Socket.IO connection open for the service's lifetime and bridges it to intents and fused
 * location updates. onCreate, which Android runs before onStartCommand, builds and connects the
 * socket and attaches handlers. On "accompanyRes", one RoomJoinCallback thread is started per
 * service life. On "accompanyLocation", location updates begin and write into the public latitude
 * and longitude fields. onStartCommand forwards each intent to the server either as a JSON page
 * action or as an accompanyRoom job id. onDestroy stops the updates, unregisters the receiver,
 * drops the socket and resets the flags.
 */
package kr.belravik.caregiver.service

import android.Manifest
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

import d.b.a.d.d.e.l

import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException

import kotlin.concurrent.thread

import kr.belravik.caregiver.MyBroadcastReceiver
import kr.belravik.caregiver.vo.PageCodeModel

import org.json.JSONException
import org.json.JSONObject

class SocketService: Service() {
	private var socket: Socket? = null
	/**
	 * Set true on the first "accompanyRes" and reset only in onDestroy, so later results in the
	 * same service life start no further threads.
	 */
	private var accompanying = false
	/**
	 * Stays 0F until the first fix, and each Double coordinate is narrowed to Float.
	 */
	var latitude = 0F
	var longitude = 0F
	private lateinit var locationManager: LocationManager
	private var bluetoothAdapter: BluetoothAdapter? = null
	private val gson = Gson()
	private var running = true
	private val locationCallback = object: LocationCallback() {
		override fun onLocationResult(locationResult: LocationResult) {
			// A result without a location leaves the previous coordinates in place.
			if(locationResult.lastLocation != null) {
				this@SocketService.latitude = locationResult.lastLocation!!.latitude.toFloat()
				this@SocketService.longitude = locationResult.lastLocation!!.longitude.toFloat()
			}
		}
	}
	private val receiver = ConnectivityReceiver()

	override fun onCreate() {
		locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

		// Listens for connectivity and airplane-mode changes, and is unregistered in onDestroy.
		val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
		registerReceiver(receiver, filter)
		//connect socket
		try {
			val opts = IO.Options()
			opts.path = "/accompany"
			opts.p = 10
			// The websocket transport is listed before polling.
			opts.transports = arrayOf("websocket", "polling")
			socket = IO.socket("https://tracker.example", opts)
		} catch(e: URISyntaxException) {
			e.printStackTrace()
		}
		if (socket != null) {
			// Connects only when the socket was created and is not already connected.
			if(socket!!.connected() == false) socket!!.connect()
		}
		System.out.println("hes: socket id " + socket!!.id())
		socket!!.on("connect", ConnectListener)
		socket!!.on("disconnect", DisconnectListener)
		socket!!.on("connect_error", ConnectErrorListener)
		socket!!.on("accompanyRes") { args ->
			System.out.println("hes: on accompany result " + args.toString())
			// The first argument is parsed through its string form, so "42" becomes 42, while a
			// non-numeric value throws NumberFormatException.
			val jobId = args[0].toString().toInt()
			if (accompanying == false) {
				accompanying = true
				val roomJoinCallback = RoomJoinCallback(this, jobId)
				thread(
					start = true, block = roomJoinCallback
				)
			}
		}
		// Every event calls startLocationUpdates again with the same callback object.
		socket!!.on("accompanyLocation"){ _ ->
			startLocationUpdates(this)
		}
	}

	override fun onDestroy() {
		running = false
		LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
		unregisterReceiver(receiver)
		if (socket != null) {
			socket!!.v()
			socket!!.v()
			socket = null
		}
		running = false
		accompanying = false
		super.onDestroy()
		println("hes: service stopped")
	}

	override fun onBind(intent: Intent): IBinder? {
		throw UnsupportedOperationException("Not yet implemented")
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// A null intent, as on a restart, emits nothing and asks the system to redeliver the last
		// intent.
		if(intent == null) return Service.START_REDELIVER_INTENT

		// Any exception in either branch is swallowed by the outer catch, so the base result is
		// still returned.
		try{
			if(intent.hasExtra("accompany") == false) {
				// The model is turned into a JSON string by Gson, then into a JSONObject for emit.
				val data = intent.getSerializableExtra("data") as PageCodeModel?
				try {
					socket!!.emit("action", JSONObject(gson.toJson(data)))
				} catch (e: JSONException) {
					e.printStackTrace()
				}
			}
			else{
				// Defaults to job id 1 when the extra is absent.
				val jobId = intent.getIntExtra("jobId", 1)
				socket!!.emit("accompanyRoom", jobId)
				Log.d("HND", "accompanyRoom " + jobId)
			}
		} catch (e: Exception){

		}

		return super.onStartCommand(intent, flags, startId)
	}

	class ConnectivityReceiver: MyBroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
		}
	}

	companion object {
		const val NO_FLAG = 0

		fun startLocationUpdates(service: SocketService) {
			// Requests high-accuracy updates every 4000 ms, accepting them as often as every 2000
			// ms.
			val locationRequest = LocationRequest.create()
			locationRequest.setInterval(4 * 1000)
			locationRequest.setFastestInterval((2 * 1000).toLong())
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
			// Either fine or coarse permission is enough, and with neither, no request is made.
			if (ContextCompat.checkSelfPermission(
					service,
					Manifest.permission.ACCESS_FINE_LOCATION
				) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(
					service,
					Manifest.permission.ACCESS_COARSE_LOCATION
				) == PackageManager.PERMISSION_GRANTED
			) {
				// static field read kept for class initialization
				com.google.android.gms.location.d_2.a
				// The request, the service's locationCallback and the main looper are passed on,
				// so coordinate writes happen on the main thread.
				l(service)
					.l(locationRequest, service.locationCallback, Looper.getMainLooper())
			}
		}
	}
}
