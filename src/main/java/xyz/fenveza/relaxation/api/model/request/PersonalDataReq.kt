/*
 * Gson request body with a device id and a nested fields object.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class PersonalDataReq(
    @SerializedName("device_id")
    val deviceId: String = "",
    val fields: Fields = Fields()
) {
    /**
     * Serialized as the nested "fields" JSON object holding language.
     */
    data class Fields(
        val language: String = ""
    )
}
