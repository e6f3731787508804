/*
 * Describes the running device with defaults taken from android.os.Build and the default Locale.
 */
package xyz.fenveza.relaxation.api.model

import android.os.Build
import java.util.Locale

/**
 * Default values are read each time an instance is built; build is a fixed string.
 */
data class DeviceInfo(
    val build:String = "0.9-547",
    val API: String = Build.VERSION.SDK_INT.toString(),
    val language: String = Locale.getDefault().language,
    val deviceModel: String = Build.MODEL,
    val deviceVendor: String = Build.MANUFACTURER,
    val deviceBrand: String = Build.BRAND
)
