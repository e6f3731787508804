package xyz.fenveza.relaxation.api.model

/**
 * A result handed to the screens: the data, when there is any, and how the request ended.
 */
data class Resources<out T>(val data: T?, val error: Status)
