/*
 * Holds a language, key and value, with grp defaulting to "global".
 */
package xyz.fenveza.relaxation.api.model.request

data class TransWord(
    val language: String,
    val key: String,
    val value: String,
    val grp: String = "global",
)
