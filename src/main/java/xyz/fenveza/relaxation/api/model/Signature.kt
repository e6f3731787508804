/*
 * Wraps one signature string, mutable and nullable, defaulting to empty.
 */
package xyz.fenveza.relaxation.api.model

data class Signature(
        var signature: String? = ""
)
