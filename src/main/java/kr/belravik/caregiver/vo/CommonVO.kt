/*
 * Holds a server reply's code, optional data and optional message; isValid is true only for codes
 * 200 through 299, so 204 passes and 300 fails.
 */
package kr.belravik.caregiver.vo

import com.google.gson.annotations.SerializedName

data class CommonVO(
    @SerializedName(value = "code") val code: Int,
    @SerializedName(value = "data") val data : Any? = null,
    @SerializedName(value = "message") val message : String? = null
) {
    val isValid : Boolean
        get() {
            return this.code in 200..299
        }
}
