/*
 * Reply model carrying only the numeric id returned for a comment.
 */
package xyz.fenveza.relaxation.api.model.request

data class CommentResponse (
    val id: Int
)
