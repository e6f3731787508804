/*
 * Holds one video list entry as Gson parses it, with categoryId and open left mutable so the app
 * can change them after parsing.
 */
package xyz.fenveza.relaxation.api.model

import android.util.ArrayMap
import com.google.gson.annotations.SerializedName

data class Video(
        @SerializedName("id")
        val id: Int,
        var categoryId: Int,
        val name: String,
        val duration: Int,
        val hdr: Int,
        val free: Int,
        val description: String?,
        val pictures: ArrayMap<String, String>,
        val position: Int,
        val url: String,

        var open : Boolean = false) {
    /**
     * Returns the value under the first key of the ArrayMap's key set, which follows hash order
     * rather than JSON order; an empty map throws NoSuchElementException.
     */
    fun getPicture():String{
        val keysList = pictures.keys
        return pictures.getValue(keysList.first())
    }
}
