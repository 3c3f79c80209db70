/*
 * Holds the player's shared state in one lazily made instance: the playing list and current index,
 * the MediaPlayer, a loading flag and three audio effects. The index starts at -1, so no track is
 * current until setCurrentIndex or a move succeeds. Next and previous moves read the shuffle and
 * repeat settings on each call and update the index themselves. onDestroy releases the effects and
 * returns everything to that empty state.
 */
package com.cydelio.music_player.dataMng;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import com.cydelio.music_player.object.TrackObject;
import com.cydelio.music_player.setting.SettingManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * What is playing: the playing list and its current index, the player and its audio effects.
 */
public class MusicDataMng {

    private static MusicDataMng sInstance;

    /**
     * Kept by reference as handed in, so callers see and change the same list.
     */
    private ArrayList<TrackObject> mListPlayingTrackObjects;
    /**
     * Either -1 or an index into the playing list. A shorter list set later can leave it past the
     * end, which getCurrentTrackObject then reports as null.
     */
    private int mCurrentIndex = -1;
    private MediaPlayer mPlayer;
    private boolean isLoading;
    private Equalizer mEqualizer;
    private BassBoost mBassBoost;
    private Virtualizer mVirtualizer;
    private final Random mRandom = new Random();

    /**
     * synchronized, so two threads asking at the same time still share one instance.
     */
    public static synchronized MusicDataMng getInstance() {
        if (sInstance == null) {
            sInstance = new MusicDataMng();
        }
        return sInstance;
    }

    private MusicDataMng() {
    }

    public ArrayList<TrackObject> getListPlayingTrackObjects() {
        return mListPlayingTrackObjects;
    }

    public void setListPlayingTrackObjects(ArrayList<TrackObject> listPlayingTrackObjects) {
        mListPlayingTrackObjects = listPlayingTrackObjects;
    }

    /**
     * True once a playing list has been handed over.
     */
    public boolean isInitDone() {
        return mListPlayingTrackObjects != null && mListPlayingTrackObjects.size() > 0;
    }

    /**
     * Makes the track with this track's id the current one; false when the list does not hold it.
     */
    public boolean setCurrentIndex(TrackObject trackObject) {
        if (trackObject == null || mListPlayingTrackObjects == null) {
            return false;
        }
        for (int i = 0; i < mListPlayingTrackObjects.size(); i++) {
            // Matches by id, so an equal track object from another list still finds its place; on
            // duplicate ids the first match wins.
            if (mListPlayingTrackObjects.get(i).getId() == trackObject.getId()) {
                mCurrentIndex = i;
                return true;
            }
        }
        return false;
    }

    public TrackObject getCurrentTrackObject() {
        if (mListPlayingTrackObjects == null || mCurrentIndex < 0 || mCurrentIndex >= mListPlayingTrackObjects.size()) {
            return null;
        }
        return mListPlayingTrackObjects.get(mCurrentIndex);
    }

    /**
     * The next track, which becomes the current one: a random other one with shuffle, the first after the
     * last with repeat, and null past the end without repeat.
     */
    public TrackObject getNextTrackObject(Context mContext) {
        // Without shuffle, a current index of -1 makes this move to index 0, so the first next
        // starts the list.
        return moveTo(mContext, mCurrentIndex + 1);
    }

    /**
     * As getNextTrackObject, backwards: the last before the first with repeat.
     */
    public TrackObject getPrevTrackObject(Context mContext) {
        return moveTo(mContext, mCurrentIndex - 1);
    }

    private TrackObject moveTo(Context mContext, int index) {
        if (mListPlayingTrackObjects == null || mListPlayingTrackObjects.size() == 0) {
            return null;
        }
        int size = mListPlayingTrackObjects.size();
        // Shuffle ignores the requested index. With 5 tracks and current index 2, nextInt(4) gives
        // 0 to 3, so the result is 3 to 6 mod 5: that is 3, 4, 0 or 1, never 2. A single track
        // falls through to the plain step below.
        if (SettingManager.getShuffle(mContext) && size > 1) {
            // Any track but the current one
            index = (mCurrentIndex + 1 + mRandom.nextInt(size - 1)) % size;
        } else if (index < 0 || index >= size) {
            // Without repeat, stepping off either end returns null and leaves the index where it
            // was.
            if (!SettingManager.getRepeat(mContext)) {
                return null;
            }
            // Wraps by one step: with 5 tracks, 5 becomes 0 and -1 becomes 4.
            index = (index + size) % size;
        }
        mCurrentIndex = index;
        return mListPlayingTrackObjects.get(index);
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void setPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    public boolean isPlayingMusic() {
        try {
            // isPlaying can throw on a player in an unsuitable state; that case is reported as not
            // playing.
            return mPlayer != null && mPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setEqualizer(Equalizer equalizer) {
        mEqualizer = equalizer;
    }

    public void setBassBoost(BassBoost bassBoost) {
        mBassBoost = bassBoost;
    }

    public void setVirtualizer(Virtualizer virtualizer) {
        mVirtualizer = virtualizer;
    }

    public void onReleaseEffect() {
        try {
            if (mEqualizer != null) {
                mEqualizer.release();
            }
            if (mBassBoost != null) {
                mBassBoost.release();
            }
            if (mVirtualizer != null) {
                mVirtualizer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fields are cleared after the try, so they end up null even if a release throws.
        mEqualizer = null;
        mBassBoost = null;
        mVirtualizer = null;
    }

    public void onDestroy() {
        onReleaseEffect();
        mListPlayingTrackObjects = null;
        mCurrentIndex = -1;
        // The player reference is dropped without calling stop or release on it.
        mPlayer = null;
        isLoading = false;
    }
}
