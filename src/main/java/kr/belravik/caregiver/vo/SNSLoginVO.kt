package kr.belravik.caregiver.vo

import com.google.gson.annotations.SerializedName

/**
 * Answer of the SNS login API, shaped like CommonVO.
 */
data class SNSLoginVO(
    @SerializedName(value = "code") val code: Int,
    @SerializedName(value = "data") val data : Any? = null,
    @SerializedName(value = "message") val message : String? = null
)
