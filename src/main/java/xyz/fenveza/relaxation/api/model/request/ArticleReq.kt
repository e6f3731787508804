/*
 * Request body pairing an article name with a language string.
 */
package xyz.fenveza.relaxation.api.model.request

data class ArticleReq (
    val name: String,
    val language: String
)
