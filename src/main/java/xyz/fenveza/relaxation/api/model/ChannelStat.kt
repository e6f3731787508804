/*
 * Maps snake_case channel totals for playlists, videos and duration onto Long fields via Gson.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class ChannelStat(
    @SerializedName("total_playlists")
    val totalPlaylists: Long,
    @SerializedName("total_videos")
    val totalVideos: Long,
    @SerializedName("total_duration")
    val totalDuration: Long
)
