/*
 * Request body pairing an Amazon receipt id and a user id under capitalized JSON keys.
 */
package xyz.fenveza.relaxation.api.model.request

import com.google.gson.annotations.SerializedName

data class AmzSubs (
    @SerializedName("TransactionID")
    val amazonReceiptId: String,
    @SerializedName("UserID")
    val userId: String
)
