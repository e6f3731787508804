/*
 * Play-video request body serialized by Gson.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class PlayVideoReq(
    var deviceId: String = "",
    val resolution: Int = 0,
    @Transient
    var timeLong: Long = 0,
    @SerializedName("video_id")
    val videoId: Int = 0,
    @SerializedName("player_session_id")
    val playerSessionId: Int? = null
) {
    /**
     * Fixed at construction by integer division, so 1500 gives 1; later changes to timeLong leave
     * it unchanged.
     */
    val time = timeLong / 1000
}
