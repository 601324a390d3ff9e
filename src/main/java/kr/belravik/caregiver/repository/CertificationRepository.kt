/*
 * Passes authentication calls straight through to RetrofitService. Each method forwards its
 * arguments unchanged and returns the Call unexecuted, so the caller decides when and how to run
 * it.
 */
package kr.belravik.caregiver.repository

import kr.belravik.caregiver.lib.network.retrofit.RetrofitService
import kr.belravik.caregiver.vo.CommonVO
import okhttp3.MultipartBody
import retrofit2.Call

class CertificationRepository(private val service: RetrofitService) {

    fun addAuth(authorization: String, userAgent:String, file: MultipartBody.Part): Call<CommonVO> {
        return service.addAuth(authorization, userAgent, file)
    }

    fun getUserInfo(authorization: String, userAgent:String): Call<CommonVO> {
        return service.getUserInfo(authorization, userAgent)
    }

}
