/*
 * Custom Parceler that stores an ExternalClass as a single int, its value.
 */
package xyz.fenveza.relaxation.api.model

import android.os.Parcel
import kotlinx.android.parcel.Parceler

object ExternalClassParceler : Parceler<ExternalClass> {
    /**
     * The read order must match the single writeInt below.
     */
    override fun create(parcel: Parcel) = ExternalClass(parcel.readInt())
    override fun ExternalClass.write(parcel: Parcel, flags: Int) = parcel.writeInt(value)
}
