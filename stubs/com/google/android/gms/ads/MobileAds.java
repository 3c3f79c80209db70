/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not rebuilt here: there is no ad
 * server to reach, so the SDK only keeps what it is given and every load reports that no ad was served.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static Context sContext;

    public static void initialize(Context context) {
        // Only keeps the context; the real call starts the SDK.
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
