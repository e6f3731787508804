package xyz.fenveza.relaxation.api.model

import java.io.IOException
import retrofit2.HttpException

enum class Status {
    SUCCESS,
    ERROR,
    INTERNET_CONNECTION_ERROR
}

/**
 * How a failed backend call ends: no connection, or a server that answers it is unavailable (503),
 * is a connection error; any other failure an error.
 */
fun Exception.toStatus(): Status =
    if (this is IOException || (this is HttpException && code() == 503)) Status.INTERNET_CONNECTION_ERROR
    else Status.ERROR
