/*
 * Holds one app entry; Gson maps the snake_case JSON keys onto these properties.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.data.model

import com.google.gson.annotations.SerializedName

data class App(
    @SerializedName("app_name")
    val appName: String,
    @SerializedName("image_name")
    val imageName: String,
    @SerializedName("package_name")
    val packageName: String,
)
