/*
 * Reaction request body, which Gson writes with device_id, reaction and video_id keys.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class ReactionReq(
    @SerializedName("device_id")
    val deviceId: String = "",
    val reaction: Int = 0,
    @SerializedName("video_id")
    val videoId: Int = 0
)
