/*
 * Request body with comment text plus snake_case device and video ids.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class CommentReq (
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("video_id")
    val videoId: Int = 0,
    val text: String
)
