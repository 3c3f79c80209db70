/*
 * Plays tracks bundled as raw resources in the background and reports progress through broadcasts
 * and a foreground media notification. Start intents are dispatched in onStartCommand to play,
 * pause, next, previous, stop, seek and shuffle handlers, and MusicDataMng supplies the track to
 * play. Each new track goes through startPlayNewSong, then a background load of cover art, then
 * asynchronous MediaPlayer preparation on the main thread, and onPrepared starts playback.
 * mCurrentState, the isStartLoading flag (guarded by the service monitor) and the player, which is
 * also handed to MusicDataMng with its audio effects, are shared across these steps. Audio focus
 * callbacks pause or duck through configAndStartMediaPlayer, and processStopRequest releases
 * everything and stops the service.
 */
package com.cydelio.music_player.playerservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.cydelio.music_player.MainPlayerActivity;
import com.cydelio.music_player.R;
import com.cydelio.music_player.dataMng.MusicDataMng;
import com.cydelio.music_player.executor.DBExecutorSupplier;
import com.cydelio.music_player.object.TrackObject;
import com.cydelio.music_player.setting.SettingManager;
import com.cydelio.music_player.utils.DBLog;
import com.cydelio.music_player.utils.IOUtils;
import com.cydelio.music_player.utils.ImageProcessingUtils;
import com.cydelio.music_player.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Receives commands only as start intents and receives focus changes as IMusicFocusableListener
 * callbacks; UI updates go out as broadcasts.
 */
public class MusicService extends Service implements IMusicConstant, IMusicFocusableListener {
    public static final String TAG = MusicService.class.getSimpleName();
    /**
     * mCurrentState holds one of these values, and the handlers choose their branch by it; for
     * example, toggle resumes only from PAUSE or STOP.
     */
    public static final int STATE_PREPAIRING = 1, STATE_PLAYING = 2, STATE_PAUSE = 3, STATE_STOP = 4, STATE_ERROR = 5;

    /**
     * Notification id that fullRelease cancels on a forced stop; the playback notification itself
     * uses id 100.
     */
    public static final int NOTIFICATION_LOCK_ID = 512;

    /**
     * Starts as STOP, so the first toggle request goes down the play path.
     */
    private int mCurrentState = STATE_STOP;
    private NotificationManager mNotificationManager;
    private AudioManager mAudioManager;
    private AudioFocusHelper mAudioFocusHelper = null;
    private MediaPlayer mMediaPlayer = null;

    /**
     * Focus is assumed absent until tryToGetAudioFocus gets a successful request from the helper.
     */
    private AudioFocus mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK;

    private enum AudioFocus {
        NO_FOCUS_NO_DUCK, NO_FOCUS_CAN_DUCK, FOCUSED
    }

    /**
     * Track being loaded or played; next, previous and play overwrite it before loading, and the
     * loader compares against it to detect a newer request.
     */
    private TrackObject mCurrentTrack;

    /**
     * Last notification built; updateNotification re-posts it without rebuilding.
     */
    private Notification mNotification = null;

    private Notification notificationLockScreen;

    /**
     * Cover art for the large icon, decoded off the main thread and recycled before each new load
     * and on release.
     */
    private Bitmap mBitmapTrack;

    @Override
    public void onCreate() {
        super.onCreate();
        // System services are fetched once here; the notification manager is used both for
        // channels and for re-posting.
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    /**
     * Created with the service on the main thread, so position updates and their removal in
     * fullRelease run on the main looper.
     */
    private Handler mHandler = new Handler();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every command is an action of the form PACKAGE_NAME plus a suffix; an empty action does
        // nothing.
        String action = intent.getAction();
        if (StringUtils.isEmptyString(action)) {
            return START_NOT_STICKY;
        } else {
            if (action.equals(PACKAGE_NAME + ".action.TOGGLE_PLAYBACK")) {
                processTogglePlaybackRequest();
            } else if (action.equals(PACKAGE_NAME + ".action.PLAY")) {
                processPlayRequest(true);
            } else if (action.equals(PACKAGE_NAME + ".action.PAUSE")) {
                processPauseRequest();
            } else if (action.equals(PACKAGE_NAME + ".action.NEXT")) {
                processNextRequest(false);
            } else if (action.equals(PACKAGE_NAME + ".action.STOP")) {
                processStopRequest(true);
            } else if (action.equals(PACKAGE_NAME + ".action.PREVIOUS")) {
                processPreviousRequest();
            } else if (action.equals(PACKAGE_NAME + ".action.ACTION_SEEK")) {
                // A missing "pos" extra gives -1, which processSeekBar ignores because it needs a
                // position above 0.
                int pos = intent.getIntExtra("pos", -1);
                processSeekBar(pos);
            } else if (action.equals(PACKAGE_NAME + ".action.SHUFFLE")) {
                // Shuffle is only stored in settings here; the UPDATE_STATUS broadcast lets the UI
                // reread it.
                SettingManager.setShuffle(this, intent.getBooleanExtra("value", false));
                sendMusicBroadcast(".action.UPDATE_STATUS");
            } else if (action.equalsIgnoreCase(PACKAGE_NAME + ".action.UPDATE_STATUS")) {
                updateNotification();
            }
        }

        // Not sticky: if the process is killed, the service is not recreated until a new start
        // intent arrives.
        return START_NOT_STICKY;
    }

    private void processPreviousRequest() {
        try {
            // A null from the data manager means no previous track, which is treated as an error
            // and stops the service.
            this.mCurrentTrack = MusicDataMng.getInstance().getPrevTrackObject(this);
            if (this.mCurrentTrack != null) {
                startPlayNewSong();

            } else {
                this.mCurrentState = STATE_ERROR;
                processStopRequest(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processTogglePlaybackRequest() {
        try {
            // PAUSE resumes and STOP restarts the current track; PREPAIRING, PLAYING and ERROR go
            // to pause, which acts only in PLAYING.
            if (this.mCurrentState == STATE_PAUSE || this.mCurrentState == STATE_STOP) {
                processPlayRequest(false);
            } else {
                processPauseRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Play
    private void processPlayRequest(boolean isStartNew) {
        // Get list object track need play, depend on state UI
        List<TrackObject> list = MusicDataMng.getInstance().getListPlayingTrackObjects();
        // A null playing list or current track puts the service in ERROR and tears it down before
        // any player is created.
        if (list == null) {
            this.mCurrentState = STATE_ERROR;
            processStopRequest(true);
            return;
        }

        this.mCurrentTrack = MusicDataMng.getInstance().getCurrentTrackObject();

        if (this.mCurrentTrack == null) {
            this.mCurrentState = STATE_ERROR;
            processStopRequest(true);
            return;
        }

        // If stopped, already playing or a new start is requested, play the track from the beginning
        if (this.mCurrentState == STATE_STOP || this.mCurrentState == STATE_PLAYING || isStartNew) {
            startPlayNewSong();
            sendMusicBroadcast(".action.NEXT");
        } else if (this.mCurrentState == STATE_PAUSE) {
            // State must become PLAYING before configAndStartMediaPlayer, which acts only in
            // PLAYING or PAUSE and starts the player when focus allows.
            this.mCurrentState = STATE_PLAYING;
            this.configAndStartMediaPlayer();
            this.setUpNotification();
        }
    }

    /**
     * True from the start of a load until the main-thread step sets the data source; read and
     * written under the service monitor by the load path and by processStopRequest.
     */
    private boolean isStartLoading;

    private synchronized void startPlayNewSong() {
        // Focus is requested on every load attempt, including the ones skipped because a load is
        // already running.
        this.tryToGetAudioFocus();
        // While a load is in flight, further play, next and previous requests start no load of
        // their own: the load in flight plays the track they chose. The flag is cleared on the
        // main thread just before the data source is set, and by processStopRequest, which ends
        // the load in flight.
        if (!this.isStartLoading) {
            // The null check below follows the flag being set; processStopRequest clears the flag
            // again, so a later request can still load.
            this.mCurrentState = STATE_STOP;
            this.isStartLoading = true;
            if (this.mCurrentTrack == null) {
                this.mCurrentState = STATE_ERROR;
                processStopRequest(true);
                return;
            }

            // startStreamMusic also releases the player, so this call only matters for what
            // releaseMedia resets in MusicDataMng before the load begins.
            if (MusicDataMng.getInstance().isPlayingMusic()) {
                this.releaseMedia();
            }
            this.startStreamMusic();
        }
    }

    /**
     * Runs in three stages: main-thread cleanup and LOADING broadcast, background art decoding,
     * then main-thread player setup. The stages are linked by the captured track and the
     * isStartLoading flag.
     */
    private synchronized void startStreamMusic() {
        if (this.mCurrentTrack != null) {
            // Captured so the later stages can tell whether mCurrentTrack was replaced while the
            // art was loading.
            final TrackObject track = this.mCurrentTrack;
            this.releaseMedia();
            this.onDestroyBitmap();
            // Builds a notification before the art is ready, so the user sees the new title right
            // away; the background step rebuilds it with the art.
            this.setUpNotification();
            this.sendMusicBroadcast(".action.LOADING");
            // Cleared by onPrepared, by onError or by the empty-path branch below, so the UI
            // loading indicator ends on each outcome.
            MusicDataMng.getInstance().setLoading(true);

            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    // Decodes art for mCurrentTrack as read at this moment, which may already be a
                    // newer track than the captured one.
                    MusicService.this.startGetLocalBitmap();
                    synchronized (MusicService.this) {
                        // A stop during the load ends it: no notification and no playback.
                        if (!MusicService.this.isStartLoading) {
                            return;
                        }
                        MusicService.this.setUpNotification();
                    }
                    // The path is the name of a raw resource; setUpMediaForStream resolves it.
                    final String uriStream = track.getPath();
                    DBLog.d(TAG, "=========>uriStream=" + uriStream);
                    DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread because a stop may have run between
                            // the background step and this one.
                            if (!MusicService.this.isStartLoading) {
                                return;
                            }
                            // Cleared before either branch so that the restart call below can pass
                            // the guard in startPlayNewSong.
                            MusicService.this.isStartLoading = false;
                            if (track != MusicService.this.mCurrentTrack) {
                                // A next, previous or play came during the load: load its track.
                                MusicService.this.startPlayNewSong();
                            } else if (!StringUtils.isEmptyString(uriStream)) {
                                MusicService.this.setUpMediaForStream(uriStream);
                            } else {
                                MusicService.this.sendMusicBroadcast(".action.DIMISS_LOADING");
                                MusicService.this.mCurrentState = STATE_ERROR;
                                MusicDataMng.getInstance().setLoading(false);
                                processStopRequest(true);
                            }

                        }
                    });

                }
            });
        }

    }

    /**
     * Returns true once asynchronous preparation has started; onPrepared then continues playback.
     * Returns false when createMediaPlayer left no player or when setup threw, and in the throw
     * case the service is also stopped.
     */
    private boolean setUpMediaForStream(String path) {
        this.createMediaPlayer();
        try {
            if (this.mMediaPlayer != null) {
                // Looks the path up as a raw resource name in this package and builds an
                // android.resource URI from its numeric id.
                int rawID = this.getResources().getIdentifier(path, "raw", this.getPackageName());
                this.mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + rawID));
                // PREPAIRING blocks seek and configAndStartMediaPlayer until onPrepared sets
                // PLAYING.
                this.mCurrentState = STATE_PREPAIRING;
                this.mMediaPlayer.prepareAsync();
                return true;
            }

        } catch (Exception e) {
            Log.d(TAG, "IOException playing next song: " + e.getMessage());
            e.printStackTrace();
            processStopRequest(true);
        }
        return false;
    }

    /**
     * Runs on a background thread; mBitmapTrack always ends as either the embedded picture or the
     * default icon, unless decoding the default icon fails as well.
     */
    private void startGetLocalBitmap() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // Reads the track's URI, not the raw-resource path used for playback.
            mmr.setDataSource(this, this.mCurrentTrack.getURI());
            byte[] data = mmr.getEmbeddedPicture();
            InputStream inputStream = null;

            // The retriever is released on both paths once the picture bytes are copied out, and in
            // the catch below when reading fails. The art is decoded at 100 by 100 for the large icon.
            if (data != null && data.length > 0) {
                inputStream = new ByteArrayInputStream(data);
                mmr.release();
            } else {
                mmr.release();
            }
            if (inputStream != null) {
                this.mBitmapTrack = ImageProcessingUtils.decodePortraitBitmap(inputStream, 100, 100);
            } else {
                this.mBitmapTrack = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_music_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mmr.release();
                this.mBitmapTrack = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_music_default);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    // Pause
    private void processPauseRequest() {
        // Pausing without a track or player is treated as an error and stops the service.
        if (this.mCurrentTrack == null || this.mMediaPlayer == null) {
            this.mCurrentState = STATE_ERROR;
            processStopRequest(true);
            return;
        }
        try {
            // Only PLAYING is paused; pause requests in any other state are ignored.
            if (this.mCurrentState == STATE_PLAYING) {
                this.mCurrentState = STATE_PAUSE;
                this.mMediaPlayer.pause();
                this.setUpNotification();
                this.sendMusicBroadcast(".action.PAUSE");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the player throws on pause, the service skips to the next track instead of
            // stopping.
            processNextRequest(false);
        }

    }

    // Next
    private void processNextRequest(boolean isAutoNext) {
        try {
            // A null next track means the list ended or is empty, which stops the service with
            // ERROR.
            this.mCurrentTrack = MusicDataMng.getInstance().getNextTrackObject(this);
            if (this.mCurrentTrack != null) {
                startPlayNewSong();
            } else {
                this.mCurrentState = STATE_ERROR;
                processStopRequest(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stop
    private synchronized void processStopRequest(boolean force) {
        // Cleared first so that a load in flight sees it false at either of its checks and
        // abandons playback.
        this.isStartLoading = false;
        try {
            this.fullRelease(force);
            this.giveUpAudioFocus();
            // stopSelf leads to onDestroy, which repeats fullRelease; each release step checks for
            // null, so running it twice only repeats the guards.
            this.stopSelf();
            this.sendMusicBroadcast(".action.STOP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases everything even when processStopRequest did not run first, for example when the
        // system destroys the service.
        this.fullRelease(true);

        try {
            this.giveUpAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropped so a later UPDATE_STATUS has nothing stale to re-post.
        this.mNotification = null;

    }

    /**
     * Cancels pending position updates, frees art and player, and, on a forced stop, removes the
     * foreground notification and calls MusicDataMng.onDestroy.
     */
    private void fullRelease(boolean isForceStop) {
        // Removes the one-second position updater so it does not fire after the player is gone.
        this.mHandler.removeCallbacksAndMessages(null);

        this.onDestroyBitmap();

        this.releaseMedia();

        if (isForceStop) {
            try {
                // true also removes the foreground notification posted under id 100.
                this.stopForeground(true);
                MusicDataMng.getInstance().onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (isForceStop && this.notificationLockScreen != null) {
                this.mNotificationManager.cancel(NOTIFICATION_LOCK_ID);
                this.notificationLockScreen = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onDestroyBitmap() {
        try {
            if (this.mBitmapTrack != null) {
                // Recycling frees the pixel memory at once instead of waiting for garbage
                // collection.
                this.mBitmapTrack.recycle();
                this.mBitmapTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseMedia() {
        try {
            if (this.mMediaPlayer != null) {
                // The player is reset before release, and the shared references in MusicDataMng
                // are cleared along with the audio effects attached to its session.
                this.mMediaPlayer.reset();
                this.mMediaPlayer.release();
                MusicDataMng.getInstance().setPlayer(null);
                MusicDataMng.getInstance().onReleaseEffect();
                this.mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when there was no player, so callers can rely on STOP after this call.
        this.mCurrentState = STATE_STOP;
    }

    /**
     * On success the new player is also handed to MusicDataMng; on failure the service is stopped
     * with ERROR.
     */
    private void createMediaPlayer() {
        try {
            this.mMediaPlayer = new MediaPlayer();
            // Holds a partial wake lock while playing so the CPU keeps running with the screen
            // off; this needs the WAKE_LOCK permission.
            this.mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    MusicService.this.sendMusicBroadcast(".action.DIMISS_LOADING");
                    MusicDataMng.getInstance().setLoading(false);
                    // Effects are attached to the prepared player's audio session before start,
                    // and the notification is rebuilt afterwards so its play/pause icon matches.
                    MusicService.this.mCurrentState = STATE_PLAYING;
                    MusicService.this.initAudioEffect();
                    MusicService.this.configAndStartMediaPlayer();
                    MusicService.this.setUpNotification();
                }
            });
            this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The STOP state makes the next load start cleanly; the NEXT broadcast tells
                    // the UI that the track changed.
                    MusicService.this.mCurrentState = STATE_STOP;
                    MusicService.this.processNextRequest(true);
                    MusicService.this.sendMusicBroadcast(".action.NEXT");
                }
            });
            this.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    try {
                        MusicDataMng.getInstance().setLoading(false);
                        DBLog.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
                        MusicService.this.sendMusicBroadcast(".action.DIMISS_LOADING");
                        MusicService.this.mCurrentState = STATE_ERROR;
                        // Any player error ends the whole service instead of moving on to another
                        // track.
                        processStopRequest(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and start the next track.
                    return true;
                }
            });
            // Routes output to the music stream, so the media volume keys control it.
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            MusicDataMng.getInstance().setPlayer(this.mMediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
            this.mCurrentState = STATE_ERROR;
            processStopRequest(true);
        }
    }

    @Override
    public void onGainedAudioFocus() {
        try {
            this.mAudioFocus = AudioFocus.FOCUSED;
        /* restart media player with new focus settings */
            if (this.mCurrentState == STATE_PLAYING)
                this.configAndStartMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        try {
            // The state stays PLAYING on a no-duck loss, which is what lets onGainedAudioFocus
            // resume later.
            this.mAudioFocus = canDuck ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;
    /* stop/start music player depending on focus settings */
            if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying())
                this.configAndStartMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryToGetAudioFocus() {
        try {
            // Requests focus only when it is not already held, and records FOCUSED only when the
            // helper reports success.
            if (this.mAudioFocus != null && this.mAudioFocus != AudioFocus.FOCUSED && this.mAudioFocusHelper != null && this.mAudioFocusHelper.requestFocus())
                this.mAudioFocus = AudioFocus.FOCUSED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void giveUpAudioFocus() {
        try {
            // Drops to NO_FOCUS_NO_DUCK only when focus was held and the helper reports it was
            // abandoned.
            if (this.mAudioFocus != null && this.mAudioFocus == AudioFocus.FOCUSED && this.mAudioFocusHelper != null && this.mAudioFocusHelper.abandonFocus()) {
                this.mAudioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the focus level to a player in PLAYING or PAUSE: pauses on a no-duck loss, sets
     * volume 0.1 when ducking or 1.0 otherwise, and starts the player if it is not running. A
     * PAUSE state with focus therefore also starts playback.
     */
    private void configAndStartMediaPlayer() {
        try {
            if (this.mMediaPlayer != null && (this.mCurrentState == STATE_PLAYING || this.mCurrentState == STATE_PAUSE)) {
                if (this.mAudioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                    // If we don't have audio focus and can't duck, we have to pause, even if the state
                    // is playing
                    if (this.mMediaPlayer.isPlaying()) {
                        this.mMediaPlayer.pause();
                        // Stops position updates while paused by focus loss; the start branch
                        // below restarts them.
                        this.mHandler.removeCallbacksAndMessages(null);
                        this.sendMusicBroadcast(".action.PAUSE");
                    }
                } else { // we have audio focus:
                    if (this.mAudioFocus == AudioFocus.NO_FOCUS_CAN_DUCK)
                        this.mMediaPlayer.setVolume(0.1F, 0.1F); // we'll be relatively quiet
                    else
                        this.mMediaPlayer.setVolume(1.0F, 1.0F); // we can be loud
                    if (!this.mMediaPlayer.isPlaying()) {
                        this.mMediaPlayer.start();
                        this.startUpdatePosition();
                        this.sendMusicBroadcast(".action.PLAY");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the position once a second and re-posts itself while the position is below the track's
     * duration. For example, with a duration of 180000 updates stop once getCurrentPosition
     * reaches 180000, so both values must use the same unit.
     */
    private void startUpdatePosition() {
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MusicService.this.mMediaPlayer != null && MusicService.this.mCurrentTrack != null) {
                    try {
                        int post = MusicService.this.mMediaPlayer.getCurrentPosition();
                        MusicService.this.sendMusicBroadcast(".action.UPDATE_POS", post);
                        if (post < MusicService.this.mCurrentTrack.getDuration()) {
                            MusicService.this.startUpdatePosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Every event uses one broadcast action, and the event name travels in the "action" extra. -1
     * means no position, so a position of -1 can never be sent.
     */
    public void sendMusicBroadcast(String action, int pos) {
        try {
            Intent intent = new Intent("com.cydelio.music_player.action.ACTION_BROADCAST_PLAYER");
            if (pos != -1) {
                intent.putExtra("pos", pos);
            }
            intent.putExtra("action", PACKAGE_NAME + action);
            MusicService.this.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendMusicBroadcast(String action) {
        sendMusicBroadcast(action, -1);
    }

    /**
     * Re-posts under id 100, the id given to startForeground, so the existing notification is
     * replaced instead of a second one being added.
     */
    private void updateNotification() {
        try {
            if (this.mNotification != null) {
                this.mNotificationManager.notify(100, this.mNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole notification and re-calls startForeground, which keeps the service in the
     * foreground and replaces the displayed notification.
     */
    private void setUpNotification() {
        if (this.mCurrentTrack == null) {
            return;
        }

        try {
            Intent pNotificationIntent = new Intent(getApplicationContext(), MainPlayerActivity.class);
            pNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent resultPendingIntent;

            // From Android M on, the pending intents are immutable; FLAG_CANCEL_CURRENT replaces
            // any earlier intent that matches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 100, pNotificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 100, pNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            if (IOUtils.hasAndroid80()) {
                try {
                    // Created on each call; re-creating an existing channel id does not change its
                    // importance or light settings.
                    NotificationChannel notificationChannel = new NotificationChannel("com.cydelio.music_player.N2", "com.cydelio.music_player_CHANNEL1", NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    this.mNotificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            NotificationCompat.Builder builder = new NotificationCompat.Builder(MusicService.this);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification_24dp);
            builder.setColor(getResources().getColor(R.color.main_color));
            builder.setShowWhen(false);
            if (IOUtils.hasAndroid80()) {
                builder.setChannelId("com.cydelio.music_player.N2");
            }
            String artist = this.mCurrentTrack.getArtist();
            // The retriever's "<unknown>" marker and empty artists both show the localized unknown
            // title.
            if (StringUtils.isEmptyString(artist) || artist.equalsIgnoreCase("<unknown>")) {
                artist = getString(R.string.title_unknown);
            }
            // The next, stop and toggle intents share request code 100 but have different actions,
            // so they stay separate pending intents.
            Intent nextIntent = new Intent(MusicService.this, MusicIntentReceiver.class);
            nextIntent.setAction(PACKAGE_NAME + ".action.NEXT");
            PendingIntent actionNextIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                actionNextIntent = PendingIntent.getBroadcast(MusicService.this, 100, nextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                actionNextIntent = PendingIntent.getBroadcast(MusicService.this, 100, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            Intent deleteIntent = new Intent(MusicService.this, MusicIntentReceiver.class);
            deleteIntent.setAction(PACKAGE_NAME + ".action.STOP");
            PendingIntent actionCloseIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                actionCloseIntent = PendingIntent.getBroadcast(MusicService.this, 100, deleteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                actionCloseIntent = PendingIntent.getBroadcast(MusicService.this, 100, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            Intent togglePlayback = new Intent(MusicService.this, MusicIntentReceiver.class);
            togglePlayback.setAction(PACKAGE_NAME + ".action.TOGGLE_PLAYBACK");
            PendingIntent actionPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                actionPendingIntent = PendingIntent.getBroadcast(MusicService.this, 100, togglePlayback, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                actionPendingIntent = PendingIntent.getBroadcast(MusicService.this, 100, togglePlayback, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // The icon follows MusicDataMng's playing flag at build time, so the notification must
            // be rebuilt after each play or pause to stay correct.
            int playState = R.drawable.ic_play_arrow_white_36dp;
            if (MusicDataMng.getInstance().isPlayingMusic()) {
                playState = R.drawable.ic_pause_white_36dp;
            }
            builder.addAction(playState, "Pause", actionPendingIntent);
            builder.addAction(R.drawable.ic_skip_next_white_36dp, "Next", actionNextIntent);
            builder.addAction(R.drawable.ic_close_white_36dp, "Close", actionCloseIntent);
            MediaStyle mediaStyle = new MediaStyle();
            // Indexes 0, 1 and 2 refer to the toggle, next and close actions in the order they
            // were added.
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            builder.setStyle(mediaStyle);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(this.mCurrentTrack.getTitle());
            builder.setSubText(artist);

            if (this.mBitmapTrack != null) {
                builder.setLargeIcon(this.mBitmapTrack);
            }
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            this.mNotification = builder.build();
            this.mNotification.contentIntent = resultPendingIntent;
            // FLAG_NO_CLEAR keeps the notification from being swiped away; the Close action is the
            // way to stop from the notification.
            this.mNotification.flags = mNotification.flags | Notification.FLAG_NO_CLEAR;

            this.startForeground(100, this.mNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void processSeekBar(int pos) {
        try {
            // Seeks only a prepared player in PLAYING or PAUSE, with a position in milliseconds
            // above 0.
            if ((this.mCurrentState == STATE_PLAYING || this.mCurrentState == STATE_PAUSE) && pos > 0 && this.mMediaPlayer != null) {
                this.mMediaPlayer.seekTo(pos);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the effects to the player's audio session at priority 0 and shares them through
     * MusicDataMng; one settings flag enables all of them.
     */
    private void initAudioEffect() {
        boolean isEffect = SettingManager.getEqualizer(this);
        try {
            // An exception here or in the preset and band setup below skips bass boost and
            // virtualizer for this track.
            Equalizer equalizer = new Equalizer(0, this.mMediaPlayer.getAudioSessionId());
            equalizer.setEnabled(isEffect);
            this.setUpParams(equalizer);
            MusicDataMng.getInstance().setEqualizer(equalizer);
            this.setUpBassBoostVir();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A numeric preset string within the device's range selects a built-in preset. For example,
     * "3" with 10 presets calls usePreset(3), while empty or non-numeric values use the custom
     * band levels.
     */
    private void setUpParams(Equalizer equalizer) {
        if (equalizer != null) {
            String value = SettingManager.getEqualizerPreset(this);
            if (!StringUtils.isEmptyString(value) && StringUtils.isNumber(value)) {
                short position = Short.parseShort(value);
                short size = equalizer.getNumberOfPresets();
                size = (short) (size - 1);
                // With 10 presets, size becomes 9 and positions 0 to 9 are applied. A stored
                // value equal to the preset count, which setUpEqualizerCustom writes, fails this
                // check and falls through to the custom band levels.
                if (size >= 0 && position <= size && position >= 0) {
                    try {
                        equalizer.usePreset(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            this.setUpEqualizerCustom(equalizer);
        }
    }

    /**
     * Reads colon-separated band levels, so "300:0:-150" sets band 0 to 300, band 1 to 0 and band
     * 2 to -150 millibels. Each band index is the position of its value in the string.
     */
    private void setUpEqualizerCustom(Equalizer equalizer) {
        if (equalizer != null) {
            String value = SettingManager.getEqualizerParams(this);
            if (!StringUtils.isEmptyString(value)) {
                String[] array = value.split(":");
                if (array != null && array.length > 0) {
                    int size = array.length;
                    for (int i = 0; i < size; i++) {
                        short q = Short.parseShort(array[i]);
                        equalizer.setBandLevel((short) i, q);
                    }
                    // Stores the preset count as the preset value so that setUpParams later takes
                    // the custom path.
                    SettingManager.setEqualizerPreset(this, String.valueOf(equalizer.getNumberOfPresets()));
                }

            }
        }

    }

    /**
     * Keeps both effects only when both support strength; otherwise both are released and neither
     * is shared.
     */
    private void setUpBassBoostVir() {
        try {
            boolean isEffect = SettingManager.getEqualizer(this);
            BassBoost bassBoost = new BassBoost(0, this.mMediaPlayer.getAudioSessionId());
            Virtualizer virtualizer = new Virtualizer(0, this.mMediaPlayer.getAudioSessionId());
            if (bassBoost.getStrengthSupported() && virtualizer.getStrengthSupported()) {
                short bassBoost_value = SettingManager.getBassBoost(this);
                short vir_value = SettingManager.getVirtualizer(this);
                bassBoost.setEnabled(isEffect);
                virtualizer.setEnabled(isEffect);
                // Stored strengths are multiplied by 10, so a setting of 50 becomes 500 on the 0
                // to 1000 strength scale.
                bassBoost.setStrength((short) (bassBoost_value * 10));
                virtualizer.setStrength((short) (vir_value * 10));

                MusicDataMng.getInstance().setBassBoost(bassBoost);
                MusicDataMng.getInstance().setVirtualizer(virtualizer);
            } else {
                try {
                    bassBoost.release();
                    virtualizer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
