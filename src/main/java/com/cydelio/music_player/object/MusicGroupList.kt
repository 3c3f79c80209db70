/*
 * Top-level Gson wrapper for the JSON list of music groups.
 */
package com.cydelio.music_player.`object`

import com.google.gson.annotations.SerializedName

data class MusicGroupList(
    @SerializedName("music_group_list")
    val musicGroupList: List<MusicGroup>
)
