/*
 * Models the JSON reply to a video play request, mapping snake_case keys through @SerializedName;
 * playerSessionId stays null when the key is absent.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class VideoPlaying(
    @SerializedName("can_play")
    val canPlay: Int = 0,
    val time: Time = Time(),
    @SerializedName("error_message")
    val errorMessage: String = "",
    val status: String = "",
    @SerializedName("player_session_id")
    val playerSessionId: Int? = null
) {
    /**
     * Timing fields use their property names as JSON keys.
     */
    data class Time(
        val action: Double = 0.0,
        val checkSignature: Double = 0.0,
        val connect: Double = 0.0,
        val reset: Double = 0.0,
        val total: Double = 0.0
    )
}
