/*
 * Stand-in for Google Mobile Ads' LoadAdError (not rebuilt here): why a load served no ad.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public static final String NO_AD_SERVER = "No ad server is reachable from this build.";

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public LoadAdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    /**
     * A fixed no-fill error; the real LoadAdError has no such factory.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, NO_AD_SERVER, "com.google.android.gms.ads");
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDomain() {
        return mDomain;
    }
}
