/*
 * Describes one track, with JSON field names mapped for Gson, and flattens it into a Parcel so it
 * can pass between Android components.
 */
package com.cydelio.music_player.`object`

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Music(
    @SerializedName("name")
    val name: String,
    @SerializedName("image_name")
    val imageName: String,
    @SerializedName("music_name")
    val musicName: String,
    @SerializedName("has_lyric")
    val hasLyric: Boolean,
    @SerializedName("lyric")
    val lyric: String
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them, and a null string becomes
     * empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imageName)
        parcel.writeString(musicName)
        // The flag is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        parcel.writeByte(if (hasLyric) 1 else 0)
        parcel.writeString(lyric)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Music> {
        override fun createFromParcel(parcel: Parcel): Music = Music(parcel)

        override fun newArray(size: Int): Array<Music?> = arrayOfNulls(size)
    }
}
