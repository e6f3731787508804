/*
 * Describes a category: counts, pictures map, flags, duration and mutable videos.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class Category(
    val id: Int,
    val name: String,
    @SerializedName("videos_count")
    val videosCount: Int,
    val description: String?,
    val pictures: HashMap<String, String>,
    val free: Int,
    val premium: Int = 0,
    val duration: Long,
    var videos: ArrayList<Video> = arrayListOf()
) {
    /**
     * Picks whichever key the HashMap iterates first; an empty map makes first() throw.
     */
    val picture: String
        get() = with(pictures.keys.first()) {
            return pictures.getValue(this)
        }
}
