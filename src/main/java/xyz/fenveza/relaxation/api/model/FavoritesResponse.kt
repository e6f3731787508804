/*
 * Every parameter has a default, so Kotlin generates a no-arg constructor and fields absent from
 * JSON stay zero.
 */
package xyz.fenveza.relaxation.api.model

data class FavoritesResponse(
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

    data class Video(
        val in_favorites: Int = 0,
        val reaction: Int = 0,
        val reactions_negative: Int = 0,
        val reactions_positive: Int = 0
    )
}
