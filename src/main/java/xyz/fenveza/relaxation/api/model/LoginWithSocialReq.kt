/*
 * Pairs a Long device id with a non-null token; without SerializedName, keys stay camelCase.
 */
package xyz.fenveza.relaxation.api.model

data class LoginWithSocialReq(
        val deviceId: Long,
        val token : String
)
