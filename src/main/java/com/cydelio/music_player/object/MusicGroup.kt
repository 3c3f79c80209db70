/*
 * Groups tracks under a name and cover image, parsed by Gson and passed between components as a
 * Parcel.
 */
package com.cydelio.music_player.`object`

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MusicGroup(
    @SerializedName("name")
    val name: String,
    @SerializedName("image_name")
    val imageName: String,
    @SerializedName("music_list")
    val musicList: List<Music>
) : Parcelable {

    /**
     * The field order must match writeToParcel. The track list is rebuilt through Music.CREATOR,
     * and a null list becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createTypedArrayList(Music.CREATOR) ?: emptyList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imageName)
        parcel.writeTypedList(musicList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MusicGroup> {
        override fun createFromParcel(parcel: Parcel): MusicGroup = MusicGroup(parcel)

        override fun newArray(size: Int): Array<MusicGroup?> = arrayOfNulls(size)
    }
}
