/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (not rebuilt here).
 */
package com.google.android.gms.ads;

/**
 * Only dismissal is declared here, unlike the real class.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
