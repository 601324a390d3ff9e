/*
 * Runs the app's shared server calls, each built through CommonRepository with the user agent from
 * Utils, enqueued asynchronously and handled in a Retrofit2Callback. Results reach callers in
 * three ways: lambdas passed per call, values written into E777SharedPreferences, or the snsLogin
 * LiveData. Errors are posted to errorMessage with a label for the calling method, and some flows
 * also show a toast. deviceIdApi and getVersionApi always call a continuation lambda after a reply
 * or failure. getForgeryApi and getRSAPublicKeyApi call their lambda only on success.
 */
package kr.belravik.caregiver.viewModel

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import java.io.File
import kr.belravik.caregiver.R
import kr.belravik.caregiver.lib.network.retrofit.Retrofit2Callback
import kr.belravik.caregiver.repository.CommonRepository
import kr.belravik.caregiver.utils.AES256Chiper
import kr.belravik.caregiver.utils.E777SharedPreferences
import kr.belravik.caregiver.utils.Utils
import kr.belravik.caregiver.vo.CommonVO
import kr.belravik.caregiver.vo.SNSLoginVO
import okhttp3.MultipartBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class CommonViewModel(private val context: Context, private val repository: CommonRepository) : ViewModel() {

    /**
     * Backing store for snsLogin. Only snsLoginApi writes it, and outside code sees it read-only.
     */
    private val snsLoginData = MutableLiveData<SNSLoginVO>()
    val snsLogin: LiveData<SNSLoginVO>
        get() { return snsLoginData }

    /**
     * Receives the error texts posted by this class, each prefixed with a label for the method
     * that produced it.
     */
    private val errorMessageData = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() { return errorMessageData }


    /**
     * Asks the server for the expected key hash and signature and compares them with this
     * install's values, after removing the platform line separator from each. checkCallback runs
     * only for a successful 200 reply. A non-200 code, an empty body or a failed call leaves it
     * uncalled. A missing a_c_hash or a_c_signature key throws inside the try and only posts an
     * error.
     */
    fun getForgeryApi(checkCallback: (Boolean) -> Unit) {
        try {
            repository.forgeryCheck(Utils.getUserAgent(context)).enqueue(object: Retrofit2Callback<CommonVO> {
                override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                    super.onResponse(call, response)
                    try {
                        if (response.isSuccessful && response.body() != null) {
                            val vo = response.body()!!
                            if (vo.code == 200) {
                                val hash: String = Utils.getAppKeyHash(context)
                                val signature: String = Utils.getSignature(context)
                                // Round-trips vo.data through Gson so that whatever object type
                                // the converter produced becomes a JSONObject that can be read by
                                // key.
                                val hashObj = JSONObject(Gson().toJson(vo.data))
                                // true when the server's hash or signature doesn't match this build
                                checkCallback(hashObj.getString("a_c_hash").equals(hash.replace(System.getProperty("line.separator"), "")).not() ||
                                        hashObj.getString("a_c_signature").equals(signature.replace(System.getProperty("line.separator"), "")).not())
                            }
                        }
                    } catch (e: Exception) {
                        errorMessageData.postValue("getForgeryApi : " + e.message)
                    }
                }

                override fun onFailure(call: Call<CommonVO>, t: Throwable) {
                    super.onFailure(call, t)
                    errorMessageData.postValue("getForgeryApi : " + t.message)
                }
            })
        } catch(e: Exception) {
            errorMessageData.postValue("getForgeryApi : " + e.message)
        }
    }

    /**
     * Registers the device ID, Base64-encoded from its UTF-8 bytes, and sets pref.isFirstCheck
     * only on a 200 reply. adIdTask runs on every outcome: from finally after a response, from
     * onFailure, and from the outer catch if building or enqueuing the call throws.
     */
    fun deviceIdApi(pref: E777SharedPreferences, deviceId: String, adIdTask: () -> Unit) {
        try {
            repository.getDeviceId(Utils.getUserAgent(context), Base64.encodeToString(deviceId.toByteArray(charset("UTF-8")), Base64.DEFAULT)).enqueue(object: Retrofit2Callback<CommonVO> {
                override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                    super.onResponse(call, response)
                    try {
                        if (response.isSuccessful && response.body() != null) {
                            val vo = response.body()!!
                            if (vo.code == 200) { pref.isFirstCheck = true }
                        }
                    } catch (e: Exception) {
                        errorMessageData.postValue("deviceIdApi : " + e.message)
                    } finally {
                        adIdTask()
                    }
                }

                override fun onFailure(call: Call<CommonVO>, t: Throwable) {
                    super.onFailure(call, t)
                    adIdTask()
                    errorMessageData.postValue("deviceIdApi : " + t.message)
                }
            })
        } catch (e: Exception) {
            adIdTask()
            errorMessageData.postValue("deviceIdApi : " + e.message)
        }
    }

    /**
     * Asks for the latest version, sending adId only when it is non-null and non-empty. Every
     * reply path ends in initCallback unless the server's version is newer. That includes non-200
     * codes, unsuccessful or empty replies and failures. No outer try wraps the call, so an
     * exception while building or enqueuing it reaches the caller.
     */
    fun getVersionApi(pref: E777SharedPreferences, adId: String?, deviceId: String, initCallback: () -> Unit, updateCallback: (Boolean) -> Unit) {
        val versionCall = if (adId.isNullOrEmpty()) {
            repository.getVersion(pref.authorization, Utils.getUserAgent(context), Utils.getAppVersion(context), deviceId)
        } else {
            repository.getVersion(pref.authorization, Utils.getUserAgent(context), Utils.getAppVersion(context), deviceId, adId)
        }
        versionCall.enqueue(object: Retrofit2Callback<CommonVO> {
            override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                super.onResponse(call, response)
                try {
                    if (response.isSuccessful && response.body() != null) {
                        val vo: CommonVO = response.body()!!
                        if (vo.code == 200) {
                            val dataObj = JSONObject(Gson().toJson(vo.data))
                            val version = dataObj.getString("last_version")
                            val flag = dataObj.getBoolean("flag")
                            // Major, minor and patch are compared in turn; a version without three
                            // numeric parts never counts as newer. Only a strictly newer server
                            // version triggers updateCallback, which receives the server's flag unchanged.
                            if (Utils.checkUpdateVersion(Utils.getAppVersion(context), version)) { updateCallback(flag) } else { initCallback() }
                        } else {
                            initCallback()
                        }
                    } else {
                        initCallback()
                    }
                } catch (e: Exception) {
                    initCallback()
                    errorMessageData.postValue("getVersionApi : " + e.message)
                }
            }

            override fun onFailure(call: Call<CommonVO>, t: Throwable) {
                super.onFailure(call, t)
                initCallback()
                errorMessageData.postValue("getVersionApi : " + t.message)
            }
        })
    }

    /**
     * Sends aesKey and jsonObject as given and publishes a successful non-null body to snsLogin
     * with postValue. An unsuccessful reply or an empty body produces neither a value nor a toast.
     * Failures and exceptions show the generic error toast and post to errorMessage.
     */
    fun snsLoginApi(aesKey: String, jsonObject: String) {
        try {
            repository.snsLogin(Utils.getUserAgent(context), aesKey, jsonObject).enqueue(object: Retrofit2Callback<SNSLoginVO> {
                override fun onFailure(call: Call<SNSLoginVO>, t: Throwable) {
                    super.onFailure(call, t)
                    Utils.toastShowing(context, context.getString(R.string.error_msg))
                    errorMessageData.postValue("sndLoginApi : " + t.message)
                }

                override fun onResponse(call: Call<SNSLoginVO>, response: Response<SNSLoginVO>) {
                    super.onResponse(call, response)
                    try {
                        if (response.isSuccessful && response.body() != null) {
                            val vo = response.body()
                            snsLoginData.postValue(vo)
                        }
                    } catch (e: Exception) {
                        Utils.toastShowing(context, context.getString(R.string.error_msg))
                        errorMessageData.postValue("sndLoginApi : " + e.message)
                    }
                }
            })
        } catch (e: Exception) {
            Utils.toastShowing(context, context.getString(R.string.error_msg))
            errorMessageData.postValue("sndLoginApi : " + e.message)
        }
    }

    /**
     * Builds a JSON body of pushToken, deviceUUID and a fixed agent value. It passes the body
     * through AES256Chiper's encode, keyed by pref.userId, and sends the result with the stored
     * authorization. Any exception while building the body or the call shows the generic toast.
     */
    fun registerPushTokenApi(pref: E777SharedPreferences, pushToken: String, deviceId: String) {
        try {
            val aes = AES256Chiper(pref.userId)
            val jsonObject = JSONObject()
            jsonObject.put("pushToken", pushToken)
            jsonObject.put("deviceUUID", deviceId)
            jsonObject.put("agent", "android")
            val encryptedBody = aes.encode(jsonObject.toString())
            repository.registerPushToken(pref.authorization, Utils.getUserAgent(context), encryptedBody).enqueue(object: Retrofit2Callback<CommonVO> {
                override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                    super.onResponse(call, response)
                    // A reply without a body is ignored silently. An unsuccessful status is not
                    // checked separately, so only a present body's isValid decides whether its
                    // message is toasted.
                    val vo = response.body() ?: return
                    if (vo.isValid.not()) {
                        Utils.toastShowing(context, vo.message)
                    }
                }

                override fun onFailure(call: Call<CommonVO>, t: Throwable) {
                    super.onFailure(call, t)
                    Utils.toastShowing(context, context.getString(R.string.error_msg))
                    errorMessageData.postValue("registerPushTokenApi : " + t.message)
                }
            })
        } catch (e: Exception) {
            Utils.toastShowing(context, context.getString(R.string.error_msg))
            errorMessageData.postValue("registerPushTokenApi : " + e.message)
        }
    }

    /**
     * Fetches the RSA public key. successCallback runs on a 200 reply even when data is null, and
     * in that case pref.rsaPublicKey keeps its previous value. Every other outcome shows a toast.
     * A non-200 code shows the server's message if it is non-empty and the generic error text
     * otherwise. Only exceptions and failures also post to errorMessage.
     */
    fun getRSAPublicKeyApi(pref: E777SharedPreferences, successCallback: () -> Unit) {
        repository.getRSAPublicKey(pref.authorization, Utils.getUserAgent(context)).enqueue(object: Retrofit2Callback<CommonVO> {
            override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                super.onResponse(call, response)
                try {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val data = response.body()!!
                            // The key is stored only from a 200 answer that carries one.
                            if (data.code == 200) {
                                // The string template stores data's toString form, whatever type
                                // the converter produced.
                                data.data?.let { pref.rsaPublicKey = "$it" }
                                successCallback()
                            } else {
                                Utils.toastShowing(context, if (TextUtils.isEmpty(data.message)) context.getString(R.string.error_msg) else data.message)
                            }
                        } else {
                            Utils.toastShowing(context, context.getString(R.string.error_msg))
                        }
                    } else {
                        Utils.toastShowing(context, context.getString(R.string.error_msg))
                    }
                } catch (e: Exception) {
                    Utils.toastShowing(context, context.getString(R.string.error_msg))
                    errorMessageData.postValue("getRSAPublicKeyApi : " + e.message)
                }
            }

            override fun onFailure(call: Call<CommonVO>, t: Throwable) {
                super.onFailure(call, t)
                Utils.toastShowing(context, context.getString(R.string.error_msg))
                errorMessageData.postValue("getRSAPublicKeyApi : " + t.message)
            }
        })
    }

    /**
     * Uploads the file as a multipart request, with the device ID in an id form field.
     * Utils.deleteSaveText runs only after a successful reply, so an unsuccessful reply or a
     * failed call leaves the saved text in place.
     */
    fun sendDeviceLogApi(file: File) {
        try {
            val deviceIdPart = MultipartBody.Part.createFormData("id", Utils.getDeviceId(context))
            repository.sendDeviceLog(Utils.getUserAgent(context), deviceIdPart, file).enqueue(object : Retrofit2Callback<CommonVO> {
                override fun onResponse(call: Call<CommonVO>, response: Response<CommonVO>) {
                    super.onResponse(call, response)
                    try {
                        if (response.isSuccessful) {
                            Utils.deleteSaveText(context)
                        }
                    } catch (e: Exception) {
                        errorMessageData.postValue("sendDeviceLogApi : " + e.message)
                    }
                }

                // A failed upload posts nothing to errorMessage and shows no toast.
                override fun onFailure(call: Call<CommonVO>?, e: Throwable?) {
                    super.onFailure(call, e)
                }
            })
        } catch(e: Exception) {
            errorMessageData.postValue("sendDeviceLogApi : " + e.message)
        }
    }
}
