/*
 * Gson maps the single Long field to the JSON key deviceId.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class DeviceReqId (
    @SerializedName("deviceId")
    val deviceId : Long
)
