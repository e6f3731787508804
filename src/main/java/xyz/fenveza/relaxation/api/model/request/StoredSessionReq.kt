/*
 * Stored-session request body with a device id and optional subscription data for three platforms,
 * which Gson writes under snake_case keys.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName
import xyz.fenveza.relaxation.FireTV.SubscriptionRecord

data class StoredSessionReq(
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("google_subscription")
    val googleSubscription: String? = null,
    @SerializedName("amazon_subscription")
    val amazonSubscription: List<SubscriptionRecord>? = null,
    @SerializedName("roku_subscription")
    val rokuSubscription: String? = null,
)
