/*
 * Request body for video info; comments, fields and language have defaults, and language is read
 * from the application instance each time one is built.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName
import xyz.fenveza.relaxation.MyApplication

data class VideoInfoReq(
    val id: Long,
    val comments: Int = 1,
    val fields: Fields = Fields(),
    @SerializedName("device_id")
    val deviceId: String,
    val language: String = MyApplication.getInstance().lang
)
