/*
 * Holds a device id, an Amazon token and optional subscription records.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName
import xyz.fenveza.relaxation.FireTV.SubscriptionRecord

/**
 * Only amazonToken keeps its Kotlin name as its Gson key.
 */
data class AmazonReq(
    @SerializedName("device_id")
    val deviceId: Long,
    val amazonToken: String,
    @SerializedName("amazon_subscription")
    val amazonSubscription: List<SubscriptionRecord>? = null
)
