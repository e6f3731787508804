/*
 * Wraps a single language string, nested as fields inside LangReq.
 */
package xyz.fenveza.relaxation.api.model.request

data class Lang (
    val language: String
)
