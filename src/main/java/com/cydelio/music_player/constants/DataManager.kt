/*
 * Global holder for two ad unit IDs, which must be set before any read.
 */
package com.cydelio.music_player.constants

object DataManager {
    lateinit var ADMOB_ID_BANNER: String
    lateinit var ADMOB_ID_INTERSTITIAL: String
}
