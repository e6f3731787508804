/*
 * Describes a playlist with Int totals, a Long total duration, nested Category playlists, premium
 * and url flags, and the device and language it concerns.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName
import xyz.fenveza.relaxation.MyApplication

/**
 * Several parameters have no default, so there is no no-argument constructor; language defaults to
 * MyApplication's current lang, read each time the constructor runs without a value.
 */
data class PlayList(val id:Int,
                    @SerializedName("total_playlists") val totalPlaylists:Int,
                    @SerializedName("total_videos") val totalVideos:Int,
                    @SerializedName("total_duration") val totalDuration: Long,
                    @SerializedName("playlists") val playlists: ArrayList<Category> = ArrayList(),
                    val premium:Int = 0,
                    val url:Int = 0,
                    @SerializedName("device_id") val deviceId : String,
                    val language : String = MyApplication.getInstance().lang)
