/*
 * Login request body for Gson, which writes deviceId and googleSubscription under snake_case JSON
 * keys.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class LoginReq(
    @SerializedName("device_id")
    val deviceId: String = "",
    val email: String = "",
    @SerializedName("google_subscription")
    val googleSubscription: String? = null,
)
