/*
 * Passes debug and error messages straight to android.util.Log under the given tag.
 */
package com.cydelio.music_player.utils;

import android.util.Log;

public class DBLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
