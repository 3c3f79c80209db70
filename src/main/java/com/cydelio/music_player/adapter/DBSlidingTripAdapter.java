package com.cydelio.music_player.adapter;

/**
 * Tab adapter of the player screen. The screen shows its one fragment without tabs, so nothing uses it.
 */
public class DBSlidingTripAdapter {
}
