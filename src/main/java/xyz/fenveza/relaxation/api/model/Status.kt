package xyz.fenveza.relaxation.api.model

enum class Status {
    SUCCESS,
    ERROR,
    INTERNET_CONNECTION_ERROR
}
