package xyz.fenveza.relaxation.api.model

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The request body as a JSON object, for the Api calls that take one.
 */
fun Any.toJson(): JsonObject = Gson().toJsonTree(this).asJsonObject
