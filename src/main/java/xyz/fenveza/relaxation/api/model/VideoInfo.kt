/*
 * Models a video detail response whose content sits under a single video object, as Gson maps it.
 * The nested Video holds text, reaction counts, Int flags, comments and two nested objects of
 * URLs. Only reaction can be changed after parsing.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName
import xyz.fenveza.relaxation.entity.Comment

data class VideoInfo(
    val video: Video
) {
    data class Video(
        val name: String,
        val description: String,
        val links: Links,
        val pictures: Pictures,
        val duration: Int,
        val position: Int,
        @SerializedName("reactions_positive")
        val reactionsPositive: Int,
        @SerializedName("reactions_negative")
        val reactionsNegative: Int,
        var reaction: Int,
        @SerializedName("in_favorites")
        val inFavorites: Int,
        val free: Int,
        val locked: Int,
        val comments: List<Comment>,
        val commentsCount: Int
    ) {
        data class Links(
            @SerializedName("1080")
            val x1080: String,
            @SerializedName("0")
            val x2160: String,
            @SerializedName("720")
            val x720: String,
            @SerializedName("1440")
            val x1440: String
        )

        data class Pictures(
            @SerializedName("640")
            val x640: String,
            @SerializedName("1920")
            val x1920: String
        )
    }
}
