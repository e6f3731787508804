/*
 * Holds Int attributes and two Int lists for one item; Gson maps the snake_case keys onto
 * camelCase properties through SerializedName.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; the default lists
 * are built anew on each construction.
 */
data class Fields(
        val name:Int=0,
        val description:Int=0,
        val links:List<Int> = arrayListOf(0,720,1080,1440),
        val pictures:List<Int> = arrayListOf(640,1920),
        val duration:Int=0,
        val position:Int=0,
        @SerializedName("reactions_positive") val reactionsPositive:Int=0,
        @SerializedName("reactions_negative") val reactionsNegative:Int=0,
        val reaction:Int=0,
        @SerializedName("in_favorites") val inFavorites:Int=0,
        val free:Int=0,
        val locked:Int=0,
        @SerializedName("trailer_duration") val trailerDuration: Int = 0
)
