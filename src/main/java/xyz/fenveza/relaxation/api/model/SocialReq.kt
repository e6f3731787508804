/*
 * Carries a device id and Google token; the subscription is optional and defaults to null.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class SocialReq constructor(
        @SerializedName("device_id")
        val deviceId: Long,
        val googleToken: String,
        @SerializedName("google_subscription")
        val googleSubscription: String? = null
)
