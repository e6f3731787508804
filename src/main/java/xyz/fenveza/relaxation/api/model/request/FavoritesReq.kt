/*
 * Request body linking a device id with a video id.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class FavoritesReq (
    @SerializedName("device_id")
    val deviceId: String = "",
    val video_id: Int = 0
)
