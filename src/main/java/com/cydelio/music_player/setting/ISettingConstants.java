/*
 * Names the SharedPreferences file and the keys that SettingManager reads and writes. Renaming a
 * key leaves values stored under the old key unread.
 */
package com.cydelio.music_player.setting;

public interface ISettingConstants {
    String FILE_SETTING = "music_player_settings";
    String KEY_FIRST_TIME = "first_time";
    String KEY_SHUFFLE = "shuffle";
    String KEY_REPEAT = "repeat";
    String KEY_ONLINE = "online";
    String KEY_EQUALIZER_ON = "equalizer_on";
    String KEY_EQUALIZER_PRESET = "equalizer_preset";
    String KEY_EQUALIZER_PARAMS = "equalizer_params";
    String KEY_BASS_BOOST = "bass_boost";
    String KEY_VIRTUALIZER = "virtualizer";
}
