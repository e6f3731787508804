/*
 * Builds a request body selecting which playlists, playlist fields and video fields to fetch, with
 * Gson's SerializedName mapping camelCase properties to snake_case keys and the nested objects
 * serialized inside it.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName
import xyz.fenveza.relaxation.MyApplication

/**
 * Only deviceId has no default, so callers must pass it; an omitted language calls
 * MyApplication.getInstance() at construction.
 */
data class PlaylistReq(
    val general : Int = 1, val new : Int = 1, val favorites : Int = 1, val statistic : Int = 1,
    val offset : Int = 0, val count : Int = Int.MAX_VALUE, @SerializedName("playlists_fields")
    val playlistsFields : PlaylistsFields = PlaylistsFields(),
    val videos : Videos = Videos(),
    @SerializedName("device_id") val deviceId : Long,
    val language: String = MyApplication.getInstance().lang
) {
    data class PlaylistsFields(
        val id : Int = 0, val name : Int = 200, val description : Int = 200,
        val free : Int = 0, val duration : Long = 0, val pictures: ArrayList<Int> = arrayListOf(1280),
        @SerializedName("videos_count") val videosCount : Int = 0,
        val url : Int = 0, var premium : Int = 0, @SerializedName("trailer_id") var trailerId : Int = 0
    )
    /**
     * This count of 8 videos is separate from the outer count, which defaults to Int.MAX_VALUE.
     */
    data class Videos(val count : Int = 8, val fields: Fields = Fields()) {
        data class Fields(
            val id : Int = 0, val name : Int = 0, val duration : Int = 0, val hdr : Int = 0,
            val free : Int = 0, val pictures : ArrayList<Int> = arrayListOf(1280), val position : Int = 0, val url : Int = 0,
        )
    }
}
