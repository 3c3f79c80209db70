package com.cydelio.music_player.constants;

/**
 * Marker for the player's data classes; they use no shared constants yet.
 */
public interface IMyMusicPlayerConstants {
}
