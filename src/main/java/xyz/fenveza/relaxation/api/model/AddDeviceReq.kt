/*
 * Pairs a numeric device id with a code as one request value.
 */
package xyz.fenveza.relaxation.api.model

data class AddDeviceReq(
    val deviceId: Long,
    val code: String
)
