/*
 * Gathers the user, device and app details for an initial event and converts them to a JSONObject.
 * Display size, DPI and occurrence time are read when an instance is constructed, not when it is
 * serialized.
 */
package kr.belravik.caregiver.vo

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kr.belravik.caregiver.utils.Utils
import org.json.JSONObject

data class EventInitModel(
    @SerializedName(value = "user_id")
    val userId: Int?,
    @SerializedName(value = "device_id")
    val deviceId: String,
    @SerializedName(value = "app_version")
    val appVersion: String,
    @SerializedName(value = "gps_lat")
    val lat: Int?,
    @SerializedName(value = "gps_lon")
    val lon: Int?,
    @SerializedName(value = "device_model")
    val deviceModel: String,
    @SerializedName(value = "device_type")
    val deviceType: Byte = 0,
    @SerializedName(value = "resolution")
    val deviceResolution: List<Int> = Utils.getDisplaySize().toList(),
    @SerializedName(value = "device_dpi")
    val deviceDpi: Int = Utils.getDisplayDPI(),
    @SerializedName(value = "occur_at")
    val eventTimeMillis: Long = System.currentTimeMillis(),
) : Serializable {

    fun toJSONObject(): JSONObject {
        val gsonBuilder = GsonBuilder()
        // Without serializeNulls, Gson would leave out user_id, gps_lat and gps_lon when they are
        // null; with it, those keys are kept as JSON null.
        gsonBuilder.serializeNulls()
        val gson = gsonBuilder.create()
        val jsonString = gson.toJson(this)

        return JSONObject(jsonString)
    }

}
