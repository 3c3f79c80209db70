/*
 * Gives the player's activities shared typefaces, a centred short toast, intents to the music
 * service, interstitial ads and a two-press back exit. onCreate builds the typefaces before
 * subclasses use them. onBackPressed calls onDestroyData and then finish when a second press comes
 * in time. Setting a track as a system sound first checks the write-settings permission, then
 * resolves the track to a raw resource or to its own URI.
 */
package com.cydelio.music_player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cydelio.music_player.constants.DataManager;
import com.cydelio.music_player.object.TrackObject;
import com.cydelio.music_player.playerservice.IMusicConstant;
import com.cydelio.music_player.playerservice.MusicService;
import com.cydelio.music_player.task.IDBCallback;
import com.cydelio.music_player.utils.IOUtils;

/**
 * Base of the player's activities: typefaces, toasts, the music service's commands, interstitials,
 * setting a track as a system sound, and leaving with a second back press.
 */
public class DBFragmentActivity extends AppCompatActivity implements IMusicConstant {

    /**
     * A second back press within this time leaves the screen.
     */
    private static final long TIME_PRESS_MORE_TO_EXIT = 2000;

    /**
     * Filled in onCreate, so these stay null until super.onCreate has run.
     */
    public Typeface mTypefaceBold;
    public Typeface mTypefaceNormal;
    public Typeface mTypefaceLight;

    /**
     * Off by default, so back behaves normally until a subclass turns this on.
     */
    private boolean isAllowPressMoreToExit;
    /**
     * Time of the last counted back press. At 0, any current clock reading is far more than 2,000
     * ms later, so the next press counts only as a first one.
     */
    private long mLastBackPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        mTypefaceNormal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        mTypefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public void setIsAllowPressMoreToExit(boolean isAllowPressMoreToExit) {
        this.isAllowPressMoreToExit = isAllowPressMoreToExit;
    }

    @Override
    public void onBackPressed() {
        if (!isAllowPressMoreToExit) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a first press at 10,000 ms stores that time and shows a toast. A second press
        // at 11,500 ms is 1,500 ms later, within 2,000, so data is released and the activity
        // finishes. A second press at 12,500 ms would instead toast again and restart the window.
        if (now - mLastBackPressedTime <= TIME_PRESS_MORE_TO_EXIT) {
            onDestroyData();
            finish();
        } else {
            mLastBackPressedTime = now;
            showToast(R.string.info_press_back_to_exit);
        }
    }

    /**
     * Runs once before the screen is left with the back button; subclasses release their data here.
     */
    public void onDestroyData() {
        // Resetting the time makes the next back press count as a first one again.
        mLastBackPressedTime = 0;
    }

    public void setUpBackground() {
        getWindow().setBackgroundDrawableResource(R.color.white);
    }

    public void startMusicService(String action) {
        startService(createMusicServiceIntent(action));
    }

    public void startMusicService(String action, int pos) {
        Intent intent = createMusicServiceIntent(action);
        // The index travels as the int extra pos.
        intent.putExtra("pos", pos);
        startService(intent);
    }

    private Intent createMusicServiceIntent(String action) {
        Intent intent = new Intent(this, MusicService.class);
        // The action is PACKAGE_NAME from IMusicConstant with the command appended.
        intent.setAction(PACKAGE_NAME + action);
        return intent;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // Centred on screen rather than in the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showIntertestialAds(IDBCallback mCallback) {
        showIntertestialAds(this, new AdRequest.Builder().build(), mCallback);
    }

    /**
     * Shows an interstitial over the activity and runs the callback once it is closed, or at once when none
     * could be loaded. The app's own activities show theirs through this too.
     */
    public static void showIntertestialAds(final Activity activity, AdRequest adRequest, final IDBCallback mCallback) {
        // A new ad is loaded on every call and none is kept, so each call waits for a full load
        // before anything shows.
        InterstitialAd.load(activity, DataManager.ADMOB_ID_INTERSTITIAL, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Only dismissal is handled here: the callback runs once the user closes
                        // the ad.
                        mCallback.onAction();
                    }
                });
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mCallback.onAction();
            }
        });
    }

    public void saveAsRingtone(TrackObject trackObject) {
        saveAsSound(trackObject, RingtoneManager.TYPE_RINGTONE, R.string.info_set_ringtone);
    }

    public void saveAsNotification(TrackObject trackObject) {
        saveAsSound(trackObject, RingtoneManager.TYPE_NOTIFICATION, R.string.info_set_notification);
    }

    /**
     * Makes the track's sound the default sound of this type. Android lets only apps that the user allowed
     * to modify system settings do this: without that, the settings screen for it is opened instead.
     */
    private void saveAsSound(TrackObject trackObject, int type, int infoId) {
        if (IOUtils.hasMarsallow() && !Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI opens the settings page for this app itself rather than the general
            // list.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            // Nothing is set on this call; the user has to choose the action again after granting
            // the permission.
            return;
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, getSoundUri(trackObject));
            // The info string takes the track title as its format argument.
            showToast(String.format(getString(infoId), trackObject.getTitle()));
        } catch (Exception e) {
            // Any failure while setting, such as a refused write, gives the error toast instead of
            // the success one.
            e.printStackTrace();
            showToast(R.string.info_set_sound_error);
        }
    }

    /**
     * A bundled track's path is its raw resource name; a library track's sound is its MediaStore row.
     */
    private Uri getSoundUri(TrackObject trackObject) {
        // A path that names no raw resource gives 0, and then the track's own URI is used.
        int rawId = getResources().getIdentifier(trackObject.getPath(), "raw", getPackageName());
        if (rawId != 0) {
            return Uri.parse("android.resource://" + getPackageName() + "/" + rawId);
        }
        return trackObject.getURI();
    }
}
