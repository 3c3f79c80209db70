/*
 * Sets up the Mobile Ads SDK, the shared ad unit ids and OneSignal once per process, before any
 * activity starts.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal
import com.cydelio.music_player.constants.DataManager

class MusicApp: Application() {

    override fun onCreate() {
        super.onCreate()

        // Init dependencies
        MobileAds.initialize(this)
        setDataManager()

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)

    }

    private fun setDataManager() {
        // The ids are copied from string resources into DataManager, where code in the
        // music_player package reads them.
        DataManager.ADMOB_ID_BANNER = getString(R.string.admob_id_banner)
        DataManager.ADMOB_ID_INTERSTITIAL = getString(R.string.admob_id_interstitial)
    }
}
