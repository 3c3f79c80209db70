/*
 * canDuck is true only for a loss that allows playing on at lower volume.
 */
package com.cydelio.music_player.playerservice;

public interface IMusicFocusableListener {
    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
