/*
 * Base activity of the app's screens. It keeps one ad request and reuses it for every interstitial
 * it shows through the player's shared ad loader.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.common.base

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import com.google.android.gms.ads.AdRequest
import com.cydelio.music_player.DBFragmentActivity
import com.cydelio.music_player.task.IDBCallback

abstract class BaseActivity<VB : ViewDataBinding> : AppCompatActivity() {

    /**
     * Built on first use, then shared by every interstitial this activity shows.
     */
    val adRequest: AdRequest by lazy { AdRequest.Builder().build() }

    /**
     * Shows an interstitial and runs the callback once it is closed, or at once when none could be
     * loaded.
     */
    fun showInterstitial(callback: IDBCallback) {
        DBFragmentActivity.showIntertestialAds(this, adRequest, callback)
    }
}
