/*
 * Holds a device name typed as Any, so any value fits.
 */
package xyz.fenveza.relaxation.api.model

data class DeviceName(
    val deviceName: Any
)
