/*
 * Wraps the JSON list of Video items under the key videos.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class Videos (
    @SerializedName("videos")
    var videos: List<Video>,
)
