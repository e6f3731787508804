/*
 * Gson request body describing the device; every field except firebaseToken has a default, taken
 * from the build, the locale or a random UUID.
 */
package xyz.fenveza.relaxation.api.model

import android.os.Build
import com.google.gson.annotations.SerializedName
import java.util.Locale
import java.util.UUID
import xyz.fenveza.relaxation.MyApplication

/**
 * Leaving devUid out generates a new random UUID for each instance, so two requests get different
 * ids unless one is passed in.
 */
data class DeviceReq(
    @SerializedName("device_unique_id")
    val devUid: String = UUID.randomUUID().toString(),

    @SerializedName("platform")
    val platform: String = if (MyApplication.isFire()) "Amazon" else "Android",

    @SerializedName("firebase_token")
    val firebaseToken: String,

    @SerializedName("name")
    val deviceName: String = Build.DEVICE,

    @SerializedName("device_language")
    val deviceLanguage: String = Locale.getDefault().language,

    @SerializedName("data_array")
    val deviceInfo: DeviceInfo = DeviceInfo()
)
