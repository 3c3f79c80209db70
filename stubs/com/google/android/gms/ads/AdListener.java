/*
 * Stand-in for Google Mobile Ads' AdListener (not rebuilt here): the banner load callbacks.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
