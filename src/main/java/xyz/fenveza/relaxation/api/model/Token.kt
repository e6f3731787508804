/*
 * Access token with its type and expiry; every field must be supplied.
 */
package xyz.fenveza.relaxation.api.model

data class Token constructor(
        val accessToken: String,
        val tokenType: String,
        val expiresIn: Long
)
