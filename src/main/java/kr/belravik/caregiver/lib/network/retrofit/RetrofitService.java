/*
 * Declares the Retrofit endpoints the caregiver client calls: push-key registration, multipart
 * uploads, version and device lookups, key and profile fetches, and social login. Retrofit builds
 * the implementation from these annotations. Each method only returns a Call, and nothing is sent
 * until the caller executes or enqueues it.
 */
package kr.belravik.caregiver.lib.network.retrofit;

import kr.belravik.caregiver.vo.CommonVO;
import kr.belravik.caregiver.vo.SNSLoginVO;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface RetrofitService {

    /**
     * Content-Type is passed per call rather than fixed, so the caller labels the raw String body;
     * the static UserType header is added alongside the per-call Authorization and position
     * headers.
     */
    @Headers("UserType:caregiver")
    @POST("v2/common/push/key")
    Call<CommonVO> registerPushToken(@Header("Content-Type") String contentType, @Header("Authorization") String Authorization,
                                     @Header("User-Agent") String userAgent, @Header("position")String position,
                                     @Body String body);

    /**
     * Retrofit sets the multipart Content-Type with its boundary, so no Content-Type parameter is
     * taken here.
     */
    @Headers("UserType:caregiver")
    @POST("v2/caregiver/add-auth")
    @Multipart
    Call<CommonVO> addAuth(@Header("Authorization") String authorization,
                           @Header("User-Agent") String userAgent, @Part MultipartBody.Part file);

    /**
     * Sends only User-Agent and the fixed UserType header and needs no Authorization value.
     */
    @GET("v2/caregiver/init")
    @Headers({
            "UserType:caregiver",
    })
    Call<CommonVO> forgeryCheck(
            @Header("User-Agent") String userAgent
    );
    @GET("v2/common/version/android/caregiver/{version}/{deviceId}")
    @Headers({
            "UserType:caregiver",
    })
    Call<CommonVO> getVersion(
            @Header("Authorization") String Authorization,
            @Header("User-Agent") String userAgent,
            @Path("version") String version,
            @Path("deviceId") String deviceId
    );

    /**
     * Overload of the one above that appends adid_key as a third path segment; the variant is
     * chosen by argument count.
     */
    @GET("v2/common/version/android/caregiver/{version}/{deviceId}/{adid_key}")
    @Headers({
            "UserType:caregiver",
    })
    Call<CommonVO> getVersion(
            @Header("Authorization") String Authorization,
            @Header("User-Agent") String userAgent,
            @Path("version") String version,
            @Path("deviceId") String deviceId,
            @Path("adid_key") String adid_key
    );

    @GET("v2/common/device/uuid/{deviceId}")
    @Headers("UserType:caregiver")
    Call<CommonVO> getDeviceId(
            @Header("User-Agent") String userAgent,
            @Path("deviceId") String deviceId
    );

    @GET("v2/common/user/key")
    @Headers("UserType:caregiver")
    Call<CommonVO> getRSAPublicKey(
            @Header("Authorization") String authorization,
            @Header("User-Agent") String userAgent);

    @GET("v2/caregiver/my-page")
    @Headers("UserType:caregiver")
    Call<CommonVO> getUserInfo(
            @Header("Authorization") String authorization,
            @Header("User-Agent") String userAgent);

    /**
     * The only endpoint without the UserType header; Content-Type is fixed to text/plain for the
     * String body.
     */
    @Headers("Content-Type:text/plain")
    @POST("v2/caregiver/social/{id}")
    Call<SNSLoginVO> snsLogin(@Header("User-Agent") String userAgent, @Body String  param, @Path("id") String id);

    /**
     * The file and json parts are sent in parameter order.
     */
    @Headers("UserType:caregiver")
    @POST("v2/common/device-log")
    @Multipart
    Call<CommonVO> sendDeviceLog(@Header("User-Agent") String userAgent, @Part MultipartBody.Part file, @Part MultipartBody.Part json);
}
