/*
 * Popup display settings made parcelable so they can travel inside PopupAd. Enums are stored by
 * ordinal and booleans as single bytes. createFromParcel reads them back in the same order
 * writeToParcel writes them.
 */
package io.adrop.ads.popupAd

import android.os.Parcel
import android.os.Parcelable

data class PopupOptions(
    val type: PopupType,
    val closeButtonPosition: PopupCloseButtonPosition,
    val useHideForToday: Boolean,
    val useHideThisAdForToday: Boolean,
    val useDimTapToClose: Boolean,
    val backgroundDimOpacity: Int,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeInt(closeButtonPosition.ordinal)
        // true is written as 1 and read back as true because 1 != 0. Any nonzero byte would also
        // read as true.
        parcel.writeByte(if (useHideForToday) 1 else 0)
        parcel.writeByte(if (useHideThisAdForToday) 1 else 0)
        parcel.writeByte(if (useDimTapToClose) 1 else 0)
        parcel.writeInt(backgroundDimOpacity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PopupOptions> {
        override fun createFromParcel(parcel: Parcel): PopupOptions {
            // values()[readInt()] throws if the ordinal is out of range, for example after an enum
            // constant is removed.
            return PopupOptions(
                PopupType.values()[parcel.readInt()],
                PopupCloseButtonPosition.values()[parcel.readInt()],
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PopupOptions?> {
            return arrayOfNulls(size)
        }
    }
}
