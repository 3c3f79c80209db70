/*
 * Its single no-argument method lets a lambda stand in for it.
 */
package com.cydelio.music_player.task;

/**
 * A piece of work to run once something has finished, such as an interstitial or a dialog.
 */
public interface IDBCallback {
    void onAction();
}
