/*
 * Holds Bluetooth and location device and permission flags and converts them to a JSONObject
 * through Gson.
 */
package kr.belravik.caregiver.vo

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONObject

data class StateVO(
    @SerializedName("deviceBluetooth")
    val deviceBluetooth: Boolean = true,
    @SerializedName("accessRightBluetooth")
    val permissionBluetooth: Boolean = true,
    @SerializedName("deviceGps")
    val deviceLocation: Boolean,
    @SerializedName("isAlwaysGps")
    val gpsPermission: Boolean,
) : Serializable {
    /**
     * The JSON keys come from SerializedName, so permissionBluetooth is written as
     * accessRightBluetooth and gpsPermission as isAlwaysGps.
     */
    fun toJsonObject(): JSONObject = JSONObject(Gson().toJson(this))
}
