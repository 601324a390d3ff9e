/*
 * Builds Retrofit service proxies for two base URLs: the main API and the event-log endpoint. Each
 * URL is read from Constants.setting, with a fallback value. Every call creates a fresh Retrofit
 * and OkHttpClient, and nothing is cached between calls. Each client runs AppInterceptor before a
 * logging interceptor, uses two-minute connect, read and write timeouts, and turns off retry on
 * connection failure.
 */
package kr.belravik.caregiver.lib.network.retrofit

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import kr.belravik.caregiver.Constants

object BaseRetrofitClient {

    /**
     * 기본 서비스
     */
    fun commonService(): RetrofitService {
        val retrofit = getRetrofitBuild(getBaseUrl())
        return retrofit.create(RetrofitService::class.java)
    }

    /**
     * 이벤트 로그 서비스
     */
    fun eventLogService(): EventGatheringService {
        val retrofit = getRetrofitBuild(Constants.setting("event.base", Constants.EVENT_LOG_API_BASE))
        return retrofit.create(EventGatheringService::class.java)
    }

    // Scalars first, so plain String bodies go out as text rather than JSON strings.
    fun getRetrofitBuild(url: String): Retrofit {
        return Retrofit.Builder().baseUrl(url).client(getOkhttpClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    fun  getBaseUrl(): String {
        return Constants.setting("api.base", "https://" + "api.example/")
    }

    private fun getOkhttpClient(): OkHttpClient {
        var builder = OkHttpClient.Builder()
            .addInterceptor(AppInterceptor())
            .addInterceptor(getLoggingInterceptor())
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)

        // retryOnConnectionFailure changes the builder in place, so the setting also applies to
        // the client returned on the next line.
        builder.retryOnConnectionFailure(false).build()

        return builder.build()
    }

    private fun getLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor()
    }


    /**
     * request header setting class
     */
    internal class AppInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // header replaces any value a service method set for these names, while addHeader
            // appends Connection; the method and body are passed through unchanged.
            val request = chain.request().newBuilder()
                .header("Accept-Charset", "UTF-8")
                .header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .method(chain.request().method, chain.request().body)
                .addHeader("Connection", "close")
                .build()
            return chain.proceed(request)
        }
    }



}
