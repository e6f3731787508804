/*
 * Needs a Long device_id; email, password and name default to empty strings when not passed.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class NewAccountReq (@SerializedName("device_id") val deviceId: Long,
                     val email:String="",
                     val password :String="",
                     val name:String=""
)
