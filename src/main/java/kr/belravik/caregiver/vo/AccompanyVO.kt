/*
 * Holds one accompany record under fixed JSON keys, where type defaults to "C" and dist to 1;
 * toJSONObject serializes it with Gson and parses the text into an org.json JSONObject.
 */
package kr.belravik.caregiver.vo

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONObject

data class AccompanyVO(
    @SerializedName(value = "type") val type: String = "C",
    @SerializedName(value = "id") val id : Int,
    @SerializedName(value = "gps") val gps : Boolean,
    @SerializedName(value = "ble") val ble : Boolean,
    @SerializedName(value = "soc") val soc : Int,
    @SerializedName(value = "lat") val lat : Float,
    @SerializedName(value = "lon") val lon : Float,
    @SerializedName(value = "dist") val dist : Int = 1,
    @SerializedName(value = "reg") val reg : String
) : Serializable {
    /**
     * Each call creates a new Gson instance.
     */
    fun toJSONObject() : JSONObject {
        return JSONObject(Gson().toJson(this))
    }
}
