/*
 * Pairs a Long login_id with a nullable device_id, the only mutable property.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class LoginId(
        @SerializedName("login_id") val loginId: Long = 0,
        @SerializedName("device_id") var deviceId : String?=null
)
