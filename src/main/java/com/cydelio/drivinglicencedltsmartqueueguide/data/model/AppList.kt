/*
 * Gson wrapper that reads the app_list JSON array into App entries.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.data.model

import com.google.gson.annotations.SerializedName

data class AppList(
    @SerializedName("app_list")
    val appList: List<App>
)
