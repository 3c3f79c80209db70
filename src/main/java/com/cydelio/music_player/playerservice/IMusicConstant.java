/*
 * Holds one constant that implementing classes, such as MusicIntentReceiver, read by its plain
 * name.
 */
package com.cydelio.music_player.playerservice;

public interface IMusicConstant {
    /**
     * Every MusicService action and broadcast is this prefix plus a suffix such as ".action.PLAY".
     */
    String PACKAGE_NAME = "com.cydelio.music_player";
}
