/*
 * Carries one device identifier, written to JSON under the key device_id.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

data class DeviceId(
    @SerializedName("device_id")
val deviceId: Long
)
