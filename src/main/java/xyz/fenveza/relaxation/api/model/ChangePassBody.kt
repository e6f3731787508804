/*
 * Carries a reassignable token plus email and two passwords, all defaulting to empty.
 */
package xyz.fenveza.relaxation.api.model

data class ChangePassBody(
    var token: String = "",
    val email: String = "",
    val password: String = "",
    val password_confirmation: String = "",
)
