/*
 * Holds shared request codes, API path segments and server base addresses for the app. Most values
 * are compile-time constants, SDCARD is computed once when the object first loads, and the socket
 * and chatbot addresses are resolved through setting() on every access.
 */
package kr.belravik.caregiver

import android.os.Environment

object Constants {
    /**
     * Request and intent codes, kept distinct so that result callbacks can tell callers apart.
     */
    const val REQUEST_OPEN_WEB                  = 2000
    const val REQUEST_LOCATION_PERMISSION       = 9200
    const val REQUEST_BACKGROUND_LOCATION       = 9330
    const val REQUEST_GPS_DEVICE_ACCOMPANY      = 1230
    const val REQUEST_LICENSE_CAMERA_PERMISSION = 3600
    const val REQUEST_GUIDE_PERMISSION          = 4800
    const val REQUEST_PHOTO_PICKER              = 40002
    const val INTENT_CODE_FCM                   = 113

    /**
     * Resolved once, the first time Constants is touched, from the external storage root.
     */
    val SDCARD: String = Environment.getExternalStorageDirectory().absolutePath
    val BASE = "worker_app.helper-app.example"

    /**
     * Relative API paths, appended to one of the base hosts below.
     */
    const val VERSION_API            = "v2/common/version"
    const val RSA_PUBLIC_KEY_API     = "v2/common/user/key"
    const val SNSLOGIN_API           = "v2/caregiver/social"
    const val FORGERY_API            = "v2/caregiver/init"
    const val DEVICE_ID_API          = "v2/common/device/uuid"
    const val DEVICE_LOG_API         = "v2/common/device-log"
    const val EVENT_LOG_API          = "event/cgs"
    const val EVENT_LOG_API_BASE     = "http://203.0.113.10:5000/"
    const val EVENT_LOG_BASE_URL     = "https://socket.helper-app.example:8090"

    const val AWS_API_BASE_QA        = "api-worker.helper-app.example/"
    const val AWS_API_BASE_CI        = "api-worker.helper-app-alt.example/"
    const val NC_API_BASE            = "api-worker.helper-app.example/"
    const val REGISTER_PUSH_TOKEN_API = "v2/common/push/key"
    const val USER_API               = "v2/caregiver/my-page"
    const val ADD_AUTH_API           = "v2/caregiver/add-auth"

    /**
     * A custom getter, so a changed system property takes effect on the next read without a
     * restart.
     */
    val SOCKET_BASE_URL: String get() = setting("socket.url", "https://tracker.helper-app.example")

    val AI_CHATBOT_URL get() = setting("chatbot.url", "https://www.helper-app.example/chatbot/assistant")

    // A server setting: system property "caregiver.<name>", else the default; read at each use.
    fun setting(name: String, default: String): String = System.getProperty("caregiver.$name") ?: default
}
