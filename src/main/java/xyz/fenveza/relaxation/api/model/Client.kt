/*
 * Holds a client account record filled from JSON by Gson, where @SerializedName maps snake_case
 * keys such as max_res and sub_statuses onto camelCase properties.
 */
package xyz.fenveza.relaxation.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and flags
 * such as canceled, subscribed and trial are plain Int values.
 */
data class Client(
    val canceled: Int = 0,
    val devices_allowed: Int = 0,
    val email: String = "",
    val id: Int = 0,
    val language: String = "",
    @SerializedName("max_res")
    val maxRes: Int = 0,
    val name: String = "",
    val subscribed: Int = 0,
    val translator: List<Any> = emptyList(),
    val trial: Int = 0,
    @SerializedName("trial_impossible")
    val trialImpossible: Int = 0,
    @SerializedName("active_to")
    val activeTo: Long = 0,
    @SerializedName("sub_statuses")
    val subscriptionStatus: Map<String, String>? = null,
    @SerializedName("platform_paid")
    val platformPay: String? = null
)
