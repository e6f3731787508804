/*
 * Models a response carrying status, message, key values read from the aOpenKey, aPrivateKey and
 * aClientId keys, and an optional Client.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

/**
 * status and message have no defaults.
 */
data class ClientKey(
    val status: String?,
    val message: String?,
    @SerializedName("aOpenKey")
    var openKey: Long? = 0L,
    @SerializedName("aPrivateKey")
    var privateKey: String? = "",
    @SerializedName("aClientId")
    var clientId: Long? = 0L,
    val client:Client? = null
)
