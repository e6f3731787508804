/*
 * Request body nesting a Lang under fields with a numeric device_id.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class LangReq (
    val fields: Lang,
    @SerializedName("device_id")
    val deviceId: Long
)
