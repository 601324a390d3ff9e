/*
 * Wraps RetrofitService calls for app-wide requests; most methods forward their arguments and
 * return the Call unexecuted. Three methods prepare data first. snsLogin encrypts the JSON with
 * the given key and also sends the key Base64-encoded. registerPushToken fixes the content type
 * and device type. sendDeviceLog wraps a file as a multipart part named log.
 */
package kr.belravik.caregiver.repository

import android.util.Base64
import java.io.File
import kr.belravik.caregiver.lib.network.retrofit.RetrofitService
import kr.belravik.caregiver.utils.AES256Chiper
import kr.belravik.caregiver.vo.CommonVO
import kr.belravik.caregiver.vo.SNSLoginVO
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call

class CommonRepository(private val service: RetrofitService) {

    fun forgeryCheck(userAgent: String): Call<CommonVO> {
        return service.forgeryCheck(userAgent)
    }

    fun getDeviceId(userAgent: String, deviceId: String): Call<CommonVO> {
        return service.getDeviceId(userAgent, deviceId)
    }

    fun getVersion(authorization: String?, userAgent: String,version: String, deviceId: String): Call<CommonVO> {
        return service.getVersion(authorization, userAgent,version, deviceId)
    }

    /**
     * Same request as the overload above, with adid passed as an extra argument.
     */
    fun getVersion(authorization: String?, userAgent: String,version: String, deviceId: String, adid: String): Call<CommonVO> {
        return service.getVersion(authorization, userAgent,version, deviceId, adid)
    }

    fun snsLogin(userAgent: String,aesKey:String, jsonObject:String): Call<SNSLoginVO> {
        val aes256Chiper = AES256Chiper(aesKey)
        // The same aesKey both encrypts the payload and, Base64-encoded with DEFAULT flags that
        // add line breaks, travels beside it.
        return service.snsLogin(userAgent,aes256Chiper.encode(jsonObject), Base64.encodeToString(aesKey.toByteArray(charset("UTF-8")),Base64.DEFAULT ))
    }

    fun registerPushToken(authorization: String, userAgent: String, body: String) : Call<CommonVO> {
        val contentType = "text/plain"
        val deviceType = "native"

        return service.registerPushToken(contentType, authorization, userAgent, deviceType, body)
    }

    fun getRSAPublicKey(authorization: String, userAgent: String) : Call<CommonVO> {
        return service.getRSAPublicKey(authorization, userAgent)
    }

    fun sendDeviceLog(userAgent: String, id : MultipartBody.Part, file: File) : Call<CommonVO> {
        // The file's bytes become the body of a part named log under the file's own name; id comes
        // prebuilt from the caller.
        val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val multipartFile = MultipartBody.Part.createFormData("log", file.name, requestFile)

        return service.sendDeviceLog(userAgent, id, multipartFile)
    }
}
