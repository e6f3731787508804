/*
 * Generic wrapper whose single data property holds a payload of type T.
 */
package xyz.fenveza.relaxation.api.model

data class Data<T>(
    val data: T
)
