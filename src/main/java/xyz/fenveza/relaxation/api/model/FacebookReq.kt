/*
 * Request body pairing a device id with a Facebook token.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class FacebookReq(
    @SerializedName("device_id")
    val deviceId: Long,
    val facebookToken: String,
    @SerializedName("google_subscription")
    val googleSubscription: String? = null
)
