/*
 * Holds a video's reaction counts with a timing breakdown; every field has a default, so a missing
 * section yields zeros.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class Reaction(
        val time: Time = Time(),
        val video: Video = Video()
) {
    data class Time(
            val action: Double = 0.0,
            val checkSignature: Double = 0.0,
            val connect: Double = 0.0,
            val reset: Double = 0.0,
            val total: Double = 0.0
    )

    /**
     * SerializedName maps snake-case JSON keys to camel-case properties; reaction has no
     * annotation, so its key stays as named.
     */
    data class Video(
            @SerializedName("in_favorites")
            val inFavorites: Int = 0,
            val reaction: Int = 0,
            @SerializedName("reactions_negative")
            val reactionsNegative: Int = 0,
            @SerializedName("reactions_positive")
            val reactionsPositive: Int = 0
    )
}
