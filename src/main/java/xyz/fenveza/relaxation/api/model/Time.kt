/*
 * Five timing values, each defaulting to 0.0, matching the nested Time classes.
 */
package xyz.fenveza.relaxation.api.model

data class Time(
        val action: Double = 0.0,
        val checkSignature: Double = 0.0,
        val connect: Double = 0.0,
        val reset: Double = 0.0,
        val total: Double = 0.0
)
