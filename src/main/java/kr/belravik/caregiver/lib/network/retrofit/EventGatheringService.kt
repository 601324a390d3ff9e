/*
 * Declares the event-log upload: a multipart POST to event/cgs, resolved against the event base
 * URL, sending each given part.
 */
package kr.belravik.caregiver.lib.network.retrofit

import kr.belravik.caregiver.vo.CommonVO
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface EventGatheringService {
    @Multipart
    @POST("event/cgs")
    suspend fun upload(@Part files: List<MultipartBody.Part>): Response<CommonVO>
}
