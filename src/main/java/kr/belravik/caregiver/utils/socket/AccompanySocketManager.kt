/*
 * Drives accompany location sharing by starting or stopping AccompanySocketService and turning
 * what it reports into socket events and errors. startPollingAccompanyInfo checks location
 * permissions and GPS on the device, reports the result through handleStart, then launches the
 * service with the job id and serviceResultReceiver. The service answers through that receiver on
 * the main thread. Each location update is cached in latestAccompany and also sent as an A_TRACKER
 * event, while permission and provider failures become SocketEnums errors through handleError.
 * execute, handleStart, handleError and tagLog belong to the SocketManager base, which is built
 * here with Type.ACCOMPANY.
 */
package kr.belravik.caregiver.utils.socket

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import kr.belravik.caregiver.service.AccompanySocketService
import kr.belravik.caregiver.utils.LogUtil
import kr.belravik.caregiver.utils.device.LocationHelper
import kr.belravik.caregiver.vo.AccompanyVO
import org.json.JSONObject

/**
 * 동행 관련 socket 요청 관리
 */
object AccompanySocketManager : SocketManager(Type.ACCOMPANY) {

    /**
     * The latest position the service reported (result 1); null until the first one.
     */
    var latestAccompany: AccompanyVO? = null
        /**
         * Only the receiver inside this object writes it; callers can only read it.
         */
        private set

    /**
     * 백그라운드에서 돌 service ResultReceiver
     */
    private val serviceResultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Result codes not listed here are ignored.
            when (resultCode) {
                // service 정상 실행
                AccompanySocketService.RR_START -> {
                    // A null bundle skips handleStart entirely.
                    resultData?.let { data ->
                        val hasPermissions = data.getBoolean(AccompanySocketService.KEY_PERMISSIONS)
                        val hasGPSProviderEnabled = data.getBoolean(AccompanySocketService.KEY_GPS_PROVIDER)
                        handleStart(Pair(hasPermissions, hasGPSProviderEnabled))
                    }
                }
                // 위치 업데이트 수신
                AccompanySocketService.RR_LOCATION_UPDATED -> {
                    // If the location string is missing, the return leaves onReceiveResult, so
                    // neither the cache nor the socket is touched.
                    resultData?.let { data ->
                        val location = data.getString(AccompanySocketService.KEY_USER_LOCATION) ?: return
                        // The same JSON string is parsed twice: into AccompanyVO for the cache and
                        // into a JSONObject as the event payload. Malformed JSON can throw here
                        // before the event is sent.
                        latestAccompany = Gson().fromJson(location, AccompanyVO::class.java)
                        execute(SocketEnums.EventReq.A_TRACKER, JSONObject(location))
                    }
                }
                // service error
                AccompanySocketService.RR_PERMISSION_DENIED -> {
                    handleError(SocketEnums.Error.LOCATION_PERMISSION_DENIED)
                }
                AccompanySocketService.RR_NETWORK_PROVIDER_DISABLED -> {
                    handleError(SocketEnums.Error.LOCATION_NETWORK_PROVIDER_DISABLED)
                }
                AccompanySocketService.RR_GPS_PROVIDER_DISABLED -> {
                    handleError(SocketEnums.Error.LOCATION_GPS_PROVIDER_DISABLED)
                }
            }
        }
    }

    /**
     * 동행 socket room join 요청 함수
     */
    fun joinRoom(jobId: Int) {
        LogUtil.d(tagLog, "joinRoom: job id: $jobId")
        // The job id is sent as the payload of the accompanyRoom event.
        super.execute(SocketEnums.EventReq.A_JOIN_ROOM, jobId)
    }

    /**
     * foreground에서 동행 관련 위치 업데이트 시 poll로 데이터 업데이트  관련 함수
     *
     * @param context 컨텍스트
     * @param jobId job 아이디
     */
    fun startPollingAccompanyInfo(context: Context, jobId: Int) {
        LogUtil.d(tagLog, "startPollingAccompanyInfo: job id: $jobId")

        // Both permissions must be granted here, whereas LocationHelper.getCurrentLocation accepts
        // either one.
        val requiredPermissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )

        val hasPermissions = requiredPermissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        val hasGPSProviderEnabled = LocationHelper.isGPSProviderEnabled(context)

        // The check is reported before the service starts, and the service starts whatever the
        // check shows.
        handleStart(Pair(hasPermissions, hasGPSProviderEnabled))

        // The service receives the job id and this receiver so that it can report back through the
        // result codes handled above.
        val serviceIntent = Intent(context, AccompanySocketService::class.java).apply {
            putExtra("jobId", jobId)
            putExtra("callback", serviceResultReceiver)
        }
        // From API 26, starting a service from the background requires startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }
    }

    /**
     * foreground에서 동행 관련 위치 업데이트 수신 중단 함수
     *
     * @param context 컨텍스트
     */
    fun stopPollingAccompanyInfo(context: Context) {
        LogUtil.d(tagLog, "stopPollingAccompanyInfo: ")
        val stopIntent = Intent(context, AccompanySocketService::class.java)
        // The service is stopped by component alone, so no job id is needed; latestAccompany keeps
        // its last value.
        context.stopService(stopIntent)
    }
}
