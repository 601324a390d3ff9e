/*
 * Holds a page reference made of a code, path, ids, tab and page type and a time, and converts it
 * to a JSONObject by serializing it with Gson under its SerializedName keys.
 */
package kr.belravik.caregiver.vo

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class PageCodeModel(
    @SerializedName("page_code")
    val code: String? = "",
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("data_id")
    val dataId: Int? = null,
    @SerializedName("user_id")
    val userId: Int? = null,
    @SerializedName("tab_type")
    val tabType: String? = null,
    @SerializedName("page_type")
    val pageType: Byte = 1,
    @SerializedName("occur_at")
    val occurAt: Long
) : Serializable {
    /**
     * By default Gson leaves out null properties, so a null path or dataId is missing from the
     * result rather than set to JSON null.
     */
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject = JSONObject(Gson().toJson(this))
}
