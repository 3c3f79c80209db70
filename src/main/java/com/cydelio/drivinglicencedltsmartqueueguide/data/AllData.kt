/*
 * Pairs an app list and a music group list into one value.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.data

import com.cydelio.drivinglicencedltsmartqueueguide.data.model.AppList
import com.cydelio.music_player.`object`.MusicGroupList

data class AllData(
    val appList: AppList,
    val musicGroupList: MusicGroupList,
)
