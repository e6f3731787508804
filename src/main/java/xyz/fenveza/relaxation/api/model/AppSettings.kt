/*
 * Maps snake_case settings JSON onto ad, trailer, inactivity and language values.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

/**
 * watchTrailer is typed Any, so its value's type follows whatever JSON is received.
 */
data class AppSettings(
    @SerializedName("ad_interval")
    val adInterval: Long,
    @SerializedName("watch_trailer")
    val watchTrailer: Any,
    @SerializedName("inactivity_time")
    val inactivityTime: Long,
    @SerializedName("inactivity_message_time")
    val inactivityMessageTime: Long,
    @SerializedName("languages")
    val languages: Map<String, String>
)
