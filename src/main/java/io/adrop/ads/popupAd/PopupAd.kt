/*
 * Carries one popup creative and its display settings across a Parcel. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and with matching types. A
 * null string read back for a non-null field becomes an empty string.
 */
package io.adrop.ads.popupAd

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import io.adrop.ads.model.AdUnitFormat

data class PopupAd(
    val id: String,
    val creative: String,
    val format: AdUnitFormat,
    val callToAction: String,
    val destinationURL: String,
    val width: Double,
    val height: Double,
    val options: PopupOptions?,
    val cpId: String?,
    val browserTarget: Int
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes. Changing either side alone shifts every later
     * field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        AdUnitFormat.values()[parcel.readInt()],
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readDouble(),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            parcel.readTypedObject(PopupOptions.CREATOR)
        else
            parcel.readParcelable<PopupOptions>(PopupOptions::class.java.classLoader),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(creative)
        // The enum is stored by ordinal and read back with values()[ordinal], so reordering
        // AdUnitFormat corrupts parcels exchanged between builds.
        parcel.writeInt(format.ordinal)
        parcel.writeString(callToAction)
        parcel.writeString(destinationURL)
        parcel.writeDouble(width)
        parcel.writeDouble(height)
        // Both branches accept a null options value. They must pair with the matching read branch
        // in the constructor, which checks the same SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            parcel.writeTypedObject(options, flags)
        else
            parcel.writeParcelable(options, flags)
        // cpId is the only string kept nullable when read back.
        parcel.writeString(cpId)
        parcel.writeInt(browserTarget)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PopupAd> {
        override fun createFromParcel(parcel: Parcel): PopupAd {
            return PopupAd(parcel)
        }

        override fun newArray(size: Int): Array<PopupAd?> {
            return arrayOfNulls(size)
        }
    }
}
