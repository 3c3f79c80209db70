/*
 * Wraps AudioManager's focus calls for the music stream and turns the system's focus codes into
 * the two listener callbacks. The helper registers itself as the focus listener, so abandonFocus
 * must be called on the same instance that requested focus. Both calls return true only when the
 * system answers AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.cydelio.music_player.playerservice;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the music stream's audio focus, and reports focus changes to the listener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager mAudioManager;
    private final IMusicFocusableListener mListener;

    public AudioFocusHelper(Context mContext, IMusicFocusableListener listener) {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mListener = listener;
    }

    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With a null listener every focus change is ignored.
        if (mListener == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mListener.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient losses are reported alike, with canDuck false. Only the
            // duckable loss passes true.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mListener.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mListener.onLostAudioFocus(true);
                break;
            // Other codes, such as a transient gain, are ignored.
            default:
                break;
        }
    }
}
