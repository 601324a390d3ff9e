/*
 * Sends two requests through the repository and hands their results to observers as read-only
 * LiveData. Each public method enqueues an asynchronous call with the given authorization and
 * user-agent values. The callback posts a non-null body to that method's own LiveData. Errors are
 * posted to one shared error stream, each message prefixed with the method name. The stored
 * context is used only to show toasts and load the error string.
 */
package kr.belravik.caregiver.viewModel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kr.belravik.caregiver.R
import kr.belravik.caregiver.lib.network.retrofit.Retrofit2Callback
import kr.belravik.caregiver.repository.CertificationRepository
import kr.belravik.caregiver.utils.Utils
import kr.belravik.caregiver.vo.CommonVO

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Response

class CertificationViewModel (
    private val context: Context,
    private val repository: CertificationRepository
) : ViewModel() {
    /**
     * Written only from the network callbacks through postValue, which may be called from any
     * thread; observers get the read-only views declared below.
     */
    private val authApiData = MutableLiveData<CommonVO>()
    private val userInfoData = MutableLiveData<CommonVO>()
    /**
     * Shared by both requests, so a message such as "addAuthApi : <throwable message>" tells
     * observers which call produced it.
     */
    private val errorMessageData = MutableLiveData<String>()

    val authApi : LiveData<CommonVO> get() = authApiData
    val userInfo : LiveData<CommonVO> get() = userInfoData
    val errorMessage : LiveData<String> get() = errorMessageData

    fun addAuthApi (authorization: String, userAgent: String, body: MultipartBody.Part) {
        repository.addAuth(authorization, userAgent, body).enqueue(object : Retrofit2Callback<CommonVO> {
            override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                super.onResponse(call, response)
                try {
                    // Each branch toasts a different CODE number, so the visible message shows
                    // whether the body was null, the status was outside 2xx, or an exception was
                    // thrown.
                    if (response.isSuccessful) {
                        if(response.body() != null) {
                            val vo = response.body()
                            authApiData.postValue(vo)
                        } else {
                            // This path and the non-2xx path only toast; nothing is posted to
                            // errorMessage.
                            Utils.toastShowing(context, "CODE 401 : ${context.getString(R.string.error_msg)}")
                        }
                    } else {
                        Utils.toastShowing(context, "CODE 402 : ${context.getString(R.string.error_msg)}")
                    }
                } catch (e: Exception) {
                    Utils.toastShowing(context, "CODE 403 : ${context.getString(R.string.error_msg)}")
                    errorMessageData.postValue("addAuthApi : ${e.message}")
                }
            }
            override fun onFailure(call: Call<CommonVO>, t: Throwable) {
                super.onFailure(call, t)
                Utils.toastShowing(context, "CODE 400 : ${context.getString(R.string.error_msg)}")
                errorMessageData.postValue("addAuthApi : ${t.message}")
            }
        })
    }

    fun getUserInfoApi (authorization: String, userAgent: String) {
        repository.getUserInfo(authorization, userAgent).enqueue(object : Retrofit2Callback<CommonVO> {
            override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                super.onResponse(call, response)
                try {
                    // Unlike addAuthApi, a null body or non-2xx status here posts nothing and
                    // shows no toast.
                    if (response.isSuccessful) {
                        if(response.body() != null) {
                            val vo = response.body()
                            userInfoData.postValue(vo)
                        }
                    }
                } catch (e: Exception) {
                    errorMessageData.postValue("getUserInfoApi : ${e.message}")
                }
            }
            override fun onFailure(call: Call<CommonVO>, t: Throwable) {
                super.onFailure(call, t)
                Utils.toastShowing(context, "CODE 400 : ${context.getString(R.string.error_msg)}")
                errorMessageData.postValue("getUserInfoApi : ${t.message}")
            }
        })
    }
}
