/*
 * Process-wide startup. onCreate stores the application in companion fields, then wraps the
 * existing uncaught-exception handler. After that it initialises logging, followed by Firebase,
 * the Kakao and Naver login SDKs and Branch, with keys read from string resources. onTerminate
 * clears the stored instance.
 */
package kr.belravik.caregiver

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.kakao.sdk.common.KakaoSdk
import com.navercorp.nid.NaverIdLoginSDK
import io.branch.referral.Branch
import kr.belravik.caregiver.utils.LogUtil

class GlobalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        sAppContext = this

        // The current handler is captured before it is replaced and passed to the new one.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionHandler(this, defaultHandler))

        // Logging is set up before the SDKs, so the start marker is written first.
        logInit()

        // Set Firebase
        FirebaseApp.initializeApp(this)

        // Set Kakao
        KakaoSdk.init(this, getString(R.string.kakao_app_key))

        // Set Naver
        val clientId = this.getString(R.string.naver_client_id)
        val clientSecret = this.getString(R.string.naver_client_secret)
        val clientName = this.getString(R.string.naver_client_name)
        NaverIdLoginSDK.initialize(this, clientId, clientSecret, clientName)

        Branch.getAutoInstance(this)
    }

    private fun logInit() {
        LogUtil.init(this)
        LogUtil.e(javaClass.simpleName, "***** START APPLICATION *****")
    }

    override fun onTerminate() {
        super.onTerminate()
        instance = null
    }

    companion object {
        /**
         * Volatile makes a write from one thread visible to reads on other threads.
         */
        @Volatile
        private var instance: GlobalApplication? = null

        /**
         * Set in onCreate and never cleared here, so it is null only before startup.
         */
        var sAppContext: Context? = null
    }
}
