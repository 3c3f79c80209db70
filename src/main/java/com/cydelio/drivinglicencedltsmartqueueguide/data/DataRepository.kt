package com.cydelio.drivinglicencedltsmartqueueguide.data

import android.content.Context
import com.google.gson.Gson
import com.cydelio.drivinglicencedltsmartqueueguide.data.model.App
import com.cydelio.drivinglicencedltsmartqueueguide.data.model.AppList
import com.cydelio.music_player.`object`.MusicGroup
import com.cydelio.music_player.`object`.MusicGroupList
import java.io.IOException

class DataRepository(private val context: Context) {
    // File name of the JSON data
    private val jsonFileName = "music_app.json"

    /**
     * Rereads and reparses the whole asset on every call; any read or parse failure yields an
     * empty list.
     */
    fun getMusicList(): List<MusicGroup> {
        return try {

            // Deserialize the JSON data into the MusicGroupList object using Gson
            val gson = Gson()
            // Gson returns null for empty input, so the property access throws here and the catch
            // returns an empty list.
            gson.fromJson(getJsonDataFromAsset(), MusicGroupList::class.java).musicGroupList
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun getAppList(): List<App> {
        return try {

            // Deserialize the JSON data into the AppList object using Gson
            val gson = Gson()
            gson.fromJson(getJsonDataFromAsset(), AppList::class.java).appList
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun getJsonDataFromAsset(): String {
        return try {
            // Read the JSON data from the asset file
            context.assets.open(jsonFileName).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            // Empty text on failure makes both getters fall back to empty lists.
            e.printStackTrace()
            ""
        }
    }
}
