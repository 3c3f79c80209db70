/*
 * Stand-in for the OneSignal push SDK (com.onesignal), which is not rebuilt here: it keeps what the app
 * gives it and sends nothing.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    private static LOG_LEVEL sLogLevel = LOG_LEVEL.WARN;
    private static LOG_LEVEL sVisualLogLevel = LOG_LEVEL.NONE;
    private static Context sContext;
    private static String sAppId;

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
        sLogLevel = logLevel;
        sVisualLogLevel = visualLogLevel;
    }

    public static void initWithContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }
}
