package com.cydelio.drivinglicencedltsmartqueueguide.common.base

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.cydelio.music_player.constants.DataManager
import com.cydelio.music_player.task.IDBCallback

abstract class BaseActivity<VB : ViewDataBinding> : AppCompatActivity() {

    val adRequest: AdRequest by lazy { AdRequest.Builder().build() }

    /**
     * Shows an interstitial and runs the callback once it is closed, or at once when none could be
     * loaded.
     */
    fun showInterstitial(callback: IDBCallback) {
        InterstitialAd.load(this, DataManager.ADMOB_ID_INTERSTITIAL, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            callback.onAction()
                        }
                    })
                    interstitialAd.show(this@BaseActivity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    callback.onAction()
                }
            })
    }
}
