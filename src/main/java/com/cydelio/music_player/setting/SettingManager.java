/*
 * Static getters and setters each open the same preferences file through getPreferences. A getter
 * reads its key with a fixed default, and a setter writes it with apply, which updates memory at
 * once and disk in the background. No state is kept between calls, and every call needs a Context.
 * Unset values read as false, empty text or zero.
 */
package com.cydelio.music_player.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings, kept in one SharedPreferences file.
 */
public class SettingManager implements ISettingConstants {

    private static SharedPreferences getPreferences(Context mContext) {
        // MODE_PRIVATE limits the file to this app. The Context returns the same cached instance
        // for a given name, so repeated calls share one in-memory copy.
        return mContext.getSharedPreferences(FILE_SETTING, Context.MODE_PRIVATE);
    }

    public static void setFirstTime(Context mContext, boolean value) {
        getPreferences(mContext).edit().putBoolean(KEY_FIRST_TIME, value).apply();
    }

    public static boolean getShuffle(Context mContext) {
        return getPreferences(mContext).getBoolean(KEY_SHUFFLE, false);
    }

    public static void setShuffle(Context mContext, boolean value) {
        getPreferences(mContext).edit().putBoolean(KEY_SHUFFLE, value).apply();
    }

    public static boolean getRepeat(Context mContext) {
        return getPreferences(mContext).getBoolean(KEY_REPEAT, false);
    }

    public static void setRepeat(Context mContext, boolean value) {
        getPreferences(mContext).edit().putBoolean(KEY_REPEAT, value).apply();
    }

    public static void setOnline(Context mContext, boolean value) {
        getPreferences(mContext).edit().putBoolean(KEY_ONLINE, value).apply();
    }

    public static boolean getEqualizer(Context mContext) {
        return getPreferences(mContext).getBoolean(KEY_EQUALIZER_ON, false);
    }

    /**
     * The preset index as text, or "" when the custom band levels are used.
     */
    public static String getEqualizerPreset(Context mContext) {
        return getPreferences(mContext).getString(KEY_EQUALIZER_PRESET, "");
    }

    public static void setEqualizerPreset(Context mContext, String value) {
        getPreferences(mContext).edit().putString(KEY_EQUALIZER_PRESET, value).apply();
    }

    /**
     * Band levels in band order, colon separated, such as "300:0:-200".
     */
    public static String getEqualizerParams(Context mContext) {
        return getPreferences(mContext).getString(KEY_EQUALIZER_PARAMS, "");
    }

    /**
     * Strength from 0 to 100.
     */
    public static short getBassBoost(Context mContext) {
        // The strength is stored as an int and narrowed by the cast. A value from 0 to 100 fits a
        // short unchanged, and an unset key gives 0.
        return (short) getPreferences(mContext).getInt(KEY_BASS_BOOST, 0);
    }

    /**
     * Strength from 0 to 100.
     */
    public static short getVirtualizer(Context mContext) {
        // This uses the same int storage and short cast as the bass boost, with 0 when unset.
        return (short) getPreferences(mContext).getInt(KEY_VIRTUALIZER, 0);
    }
}
