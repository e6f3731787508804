/*
 * Request body for email and password sign-in with a device id; googleSubscription stays null
 * unless supplied.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class LoginPassReq (
    @SerializedName("device_id")
    val deviceId: String = "",
    val email: String = "",
    val password: String = "",
    @SerializedName("google_subscription")
    val googleSubscription: String? = null,
)
