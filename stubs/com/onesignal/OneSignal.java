/*
 * Stand-in for the OneSignal push SDK (com.onesignal), which is not rebuilt here: it keeps the app id it is
 * given and sends nothing.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    private static String sAppId;

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
    }

    /**
     * Empty here; the real SDK sets itself up from the context.
     */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }
}
