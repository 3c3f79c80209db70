/*
 * Runs the main playback screen. It hosts a home fragment built from the MUSIC_GROUP parcel in the
 * launching intent, a full player panel, a mini player bar and an optional banner ad. Buttons
 * never drive playback themselves: they pass action suffixes to startMusicService, and the UI is
 * then updated from the broadcasts the receiver gets back. MusicDataMng is the state both sides
 * share: the current track, whether music is playing and the player itself. The receiver is
 * registered in onCreate and unregistered in onDestroy, and the setUp methods must find the views
 * before initPlayer or any broadcast writes to them.
 */
package com.cydelio.music_player;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cydelio.music_player.adapter.DBSlidingTripAdapter;
import com.cydelio.music_player.constants.DataManager;
import com.cydelio.music_player.dataMng.MusicDataMng;
import com.cydelio.music_player.dataMng.TotalDataManager;
import com.cydelio.music_player.fragment.FragmentHome;
import com.cydelio.music_player.object.MusicGroup;
import com.cydelio.music_player.object.PlaylistObject;
import com.cydelio.music_player.object.TrackObject;
import com.cydelio.music_player.playerservice.IMusicConstant;
import com.cydelio.music_player.setting.ISettingConstants;
import com.cydelio.music_player.setting.SettingManager;
import com.cydelio.music_player.task.IDBCallback;
import com.cydelio.music_player.utils.ApplicationUtils;
import com.cydelio.music_player.utils.DBLog;
import com.cydelio.music_player.utils.StringUtils;
import com.cydelio.music_player.view.SliderView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the setting and music constant interfaces so their constants can be used here without
 * qualification.
 */
public class MainPlayerActivity extends DBFragmentActivity implements
		ISettingConstants, IMusicConstant {

	public static final String TAG = MainPlayerActivity.class.getSimpleName();

	private AdView adView;

	private LinearLayout mLlToolbarMenu;

	/**
	 * Receiver for player notices. Non-null means it is currently registered, which
	 * registerPlayerBroadCastReceiver and onDestroy both rely on.
	 */
	private MusicPlayerBroadcast mPlayerBroadcast;

	private LinearLayout mLlLyric;

	private TextView mTvLyric;

	private SliderView mSeekbar;

	private ImageView mImgTrack;

	private TextView mTvSmallSong, mTvCurrentTime, mTvDuration, mTvTitleSongs,
			mTvRating, mTvMoreApp;

	private AppCompatImageView mBtnPrev;

	private AppCompatImageView mBtnNext;

	private CheckBox mCbShuffe;

	private CheckBox mCbRepeat;

	/**
	 * Reference time taken once in onCreate. Track ages shown in mTvTime are measured against it,
	 * not against the moment they are displayed.
	 */
	private Date mDate;

	private TextView mTvUserName;

	private TextView mTvTime;

	private Button mBtnClose;

	private AppCompatImageView mBtnPlay;

	/**
	 * Track whose details the panel shows. Only setInfoForPlayingTrack sets it, yet the seek bar
	 * listener and the play buttons read it, so those assume a track has already been shown.
	 */
	private TrackObject mCurrentTrack;

	/**
	 * The full player panel and the mini bar below the content. The bar can stay visible while the
	 * panel is closed.
	 */
	private RelativeLayout mLayoutPlayMusic, mLayoutSmallMusic;

	private ImageView mImgSmallSong;
	/*** View of layout advertising ***/
	private RelativeLayout mLayoutAds;

	/*** Button for play music */
	private Button mBtnSmallPlay;

	private Button mBtnSmallNext;

	private NestedScrollView mNestedScrollView;

	// Tab
	private ArrayList<Fragment> mListFragments = new ArrayList<Fragment>();
	private String[] mListStr;
	private ArrayList<String> mListTitle = new ArrayList<String>();
	private DBSlidingTripAdapter mTabAdapters;

	private MusicGroup musicGroup;

	private Boolean isToolBarMenuOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_player);

		// Without extras, musicGroup stays null: the toolbar title is not set and the home
		// fragment receives a null parcel.
		Bundle args = getIntent().getExtras();
		if (args != null) {
			musicGroup = args.getParcelable("MUSIC_GROUP");
		}

		mLlToolbarMenu = findViewById(R.id.llToolBarMenu);
		mLlLyric = findViewById(R.id.llLyric);
		mTvLyric = findViewById(R.id.tvLyric);
		mNestedScrollView = findViewById(R.id.nestedScrollView);

		Toolbar myToolbar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(myToolbar);

		if (musicGroup != null) {
			getSupportActionBar().setTitle(musicGroup.getName());
		}
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setIsAllowPressMoreToExit(true);
		SettingManager.setFirstTime(this, true);
		// These setUp calls must run before initPlayer and before any broadcast arrives, because
		// both paths write to the views found here.
		setUpPlayMusicLayout();
		setUpSmallMusicLayout();
		setUpLayoutAdmob();
		setUpBackground();
		mDate = new Date();

		// Registered before initPlayer so that notices sent after the screen syncs with the player
		// are not missed.
		registerPlayerBroadCastReceiver();

		initFragment();

		initToolBarMenu();

		// Runs last, so the UI reflects a track left playing by an earlier session.
		initPlayer();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation first closes the full panel if it is open and consumes the event. Only
		// when the panel is already closed does it fall back to a back press.
		boolean isHidePlayLayout = hideLayoutPlay();
		if (isHidePlayLayout) {
			return isHidePlayLayout;
		} else {
			onBackPressed();
		}

		return super.onSupportNavigateUp();
	}

	private void initToolBarMenu() {
		mTvRating = findViewById(R.id.tvRating);
		mTvMoreApp = findViewById(R.id.tvMoreApp);

		mTvRating.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showRatingDialog();
			}
		});

		mTvMoreApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only shows a toast; nothing is opened.
				Toast.makeText(getApplicationContext(), "More App", Toast.LENGTH_SHORT).show();
			}
		});


	}

	private void initFragment() {
		// The fragment gets musicGroup under the same key it arrived with. It is kept at index 0
		// of mListFragments so that getFragmentHome can find it.
		Fragment mHomeFragment = Fragment.instantiate(this, FragmentHome.class.getName(), null);

		Bundle args = new Bundle();
		args.putParcelable("MUSIC_GROUP", musicGroup);
		mHomeFragment.setArguments(args);

		mListFragments.add(mHomeFragment);
		replaceFragment(mHomeFragment);
	}

	private void initPlayer() {
		// Once MusicDataMng reports init done, the mini bar is shown. If a current track exists,
		// it is synced with the panel kept hidden and no play action sent; only the text and the
		// play or pause icons are refreshed.
		if (MusicDataMng.getInstance().isInitDone()) {
			showLayoutListenMusic(true);
			if (MusicDataMng.getInstance().getCurrentTrackObject() != null) {
				setInfoForPlayingTrack(MusicDataMng.getInstance().getCurrentTrackObject(), false,
						false);
				onUpdateStatePausePlay(MusicDataMng.getInstance().isPlayingMusic());
			}
		} else {
			showLayoutListenMusic(false);
		}
	}

	private void setUpSmallMusicLayout() {
		mLayoutSmallMusic = findViewById(R.id.layout_child_listen);
		mBtnSmallPlay = findViewById(R.id.btn_small_play);
		mBtnSmallNext = findViewById(R.id.btn_small_next);
		Button btnSmallClose = findViewById(R.id.btn_small_close);
		// Closing from the mini bar hides both layouts, resets the icons to play and tells the
		// service to stop.
		btnSmallClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onHiddenPlay(true);
				startMusicService(".action.STOP");
			}
		});
		// Tapping the mini bar reopens the full panel; a panel that is already visible is left as
		// is.
		mLayoutSmallMusic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mLayoutPlayMusic.getVisibility() != View.VISIBLE) {
					mLayoutPlayMusic.setVisibility(View.VISIBLE);
				}
			}
		});
		mBtnSmallPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onProcessPausePlayAction();
			}
		});
		mBtnSmallNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextTrack();
			}
		});
		mTvSmallSong = findViewById(R.id.tv_small_song);
		mImgSmallSong = findViewById(R.id.img_small_track);
	}

	/***
	 * Method for setting up music playback layout
	 */
	private void setUpPlayMusicLayout() {
		mLayoutPlayMusic = findViewById(R.id.layout_listen_music);
		mSeekbar = findViewById(R.id.seekBar1);
		mSeekbar.setProcessColor(getResources().getColor(R.color.main_color));
		mSeekbar.setBackgroundColor(getResources().getColor(R.color.grey));
		// The slider reports a percentage, which becomes a position in the track's duration units.
		// For example, a 200000 duration at 25 percent seeks to 50000.
		mSeekbar.setOnValueChangedListener(percent -> {
			// Convert the seek bar percentage into a position in the track
			float durationPc = mCurrentTrack.getDuration() * percent / 100f;
			int currentPosition = (int) durationPc;
			seekAudio(currentPosition);
		});
		mTvUserName = findViewById(R.id.tv_username);
		mTvUserName.setTypeface(mTypefaceBold);
		mTvTime = findViewById(R.id.tv_time);
		mTvTime.setTypeface(mTypefaceLight);

		mImgTrack = findViewById(R.id.img_track);
		mTvCurrentTime = findViewById(R.id.tv_current_time);
		mTvCurrentTime.setTypeface(mTypefaceLight);
		mTvDuration = findViewById(R.id.tv_duration);
		mTvDuration.setTypeface(mTypefaceLight);
		mTvTitleSongs = findViewById(R.id.tv_song);
		mTvTitleSongs.setTypeface(mTypefaceBold);
		mBtnPlay = findViewById(R.id.btn_play);
		mBtnClose = findViewById(R.id.btn_close);

		mBtnPrev = findViewById(R.id.btn_prev);
		mBtnNext = findViewById(R.id.btn_next);
		mCbShuffe = findViewById(R.id.cb_shuffle);
		// The shuffle choice is saved on every click. The stored value is read back into the box
		// further below.
		mCbShuffe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingManager.setShuffle(MainPlayerActivity.this,
						mCbShuffe.isChecked());
			}
		});
		// setChecked does not fire the OnClickListener, so restoring the saved state writes
		// nothing back.
		mCbShuffe.setChecked(SettingManager.getShuffle(this));

		mCbRepeat = findViewById(R.id.cb_repeat);
		mCbRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingManager.setRepeat(MainPlayerActivity.this,
						mCbRepeat.isChecked());
			}
		});
		mCbRepeat.setChecked(SettingManager.getRepeat(this));

		mBtnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextTrack();
			}
		});
		mBtnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prevTrack();
			}
		});
		mBtnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onProcessPausePlayAction();
			}
		});
		// This close hides only the full panel; the mini bar and playback are left running.
		mBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onHiddenPlay(false);
			}
		});
	}

	/**
	 * Previous and next only send the action; the UI changes when the service broadcasts back.
	 */
	protected void prevTrack() {
		startMusicService(".action.PREVIOUS");
	}

	protected void nextTrack() {
		startMusicService(".action.NEXT");
	}

	/**
	 * The position goes along with the seek action in the same units as the track duration.
	 */
	private void seekAudio(int currentPosition) {
		startMusicService(".action.ACTION_SEEK", currentPosition);
	}

	/**
	 * The toggle is sent only if MusicDataMng accepts mCurrentTrack as the current index. When it
	 * refuses, nothing is sent and the icons stay as they are.
	 */
	private void onProcessPausePlayAction() {
		if (MusicDataMng.getInstance().setCurrentIndex(mCurrentTrack)) {
			startMusicService(".action.TOGGLE_PLAYBACK");
		}
	}

	/**
	 * Shows a track's details in both layouts. isShowLayout opens or closes the full panel. isplay
	 * asks for playback to start unless that track is already the current one.
	 */
	public void setInfoForPlayingTrack(TrackObject track, boolean isShowLayout, boolean isplay) {
		mCurrentTrack = track;
		mLayoutPlayMusic
				.setVisibility(isShowLayout ? View.VISIBLE : View.GONE);

		// Showing any track always makes the mini bar visible, even when the full panel stays
		// closed.
		if (mLayoutSmallMusic.getVisibility() != View.VISIBLE) {
			mLayoutSmallMusic.setVisibility(View.VISIBLE);
		}

		mLayoutSmallMusic.setBackgroundColor(getResources().getColor(
				R.color.main_color));
		mTvUserName.setText(mCurrentTrack.getArtist());
		setShowLyric(mCurrentTrack.isHasLyric(), mCurrentTrack.getLyric());

		// With no created date, mTvTime keeps whatever text it showed before.
		Date mDateCreatedPlay = mCurrentTrack.getCreatedDate();
		if (mDateCreatedPlay != null) {
			// them vao cach nhau bao lau
			long mTimeCreatedPlay = mDateCreatedPlay.getTime();
			// Example: a track created 90000 ms before mDate gives 90 seconds, which
			// getStringTimeAgo turns into the one-minute string.
			long mTimeSystem = mDate.getTime();
			long mDiffm = mTimeSystem - mTimeCreatedPlay;
			long mSecond = mDiffm / 1000;
			String mStrTime = getStringTimeAgo(MainPlayerActivity.this, mSecond);
			mTvTime.setText(mStrTime);
		}

		// Album art is looked up as a drawable named after the album. getIdentifier returns 0 when
		// no such resource exists, and both images then fall back to default icons.
		String hq = "@drawable/" + mCurrentTrack.getAlbum();
		int imageResource = getResources().getIdentifier(hq, null, getPackageName());
		Drawable res = imageResource != 0 ? ContextCompat.getDrawable(this, imageResource) : null;
		if (res != null) {
			mImgTrack.setImageDrawable(res);
			mImgSmallSong.setImageDrawable(res);
		} else {
			mImgTrack.setImageResource(R.drawable.music_note);
			mImgSmallSong.setImageResource(R.drawable.ic_music_default);
		}
		mTvTitleSongs.setText(mCurrentTrack.getTitle());
		mTvSmallSong.setText(mCurrentTrack.getTitle());
		// The clock and seek bar restart at zero; UPDATE_POS broadcasts move them on from there.
		mTvCurrentTime.setText("00:00");
		mSeekbar.setValue(0);
		// Duration is in milliseconds. For example, 185000 gives 185 seconds, shown as "03:05".
		// Minutes are only zero-padded, never cut, so 6000000 shows "100:00".
		long second = mCurrentTrack.getDuration() / 1000;

		String minute = String.valueOf((int) (second / 60));
		String seconds = String.valueOf((int) (second % 60));
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		if (seconds.length() < 2) {
			seconds = "0" + seconds;
		}
		mTvDuration.setText(minute + ":" + seconds);
		// If another track is current, the index is moved to this one and PLAY is sent, but only
		// when setCurrentIndex accepts it.
		if (isplay) {
			boolean isCurrentPlaying = false;
			TrackObject mObject = MusicDataMng.getInstance()
					.getCurrentTrackObject();
			if (mObject != null) {
				// Check neu dang choi bai dang chon thi ko xet index moi.
				if (mObject.getId() == mCurrentTrack.getId()) {
					isCurrentPlaying = true;
				}
			}
			if (!isCurrentPlaying) {
				if (MusicDataMng.getInstance().setCurrentIndex(mCurrentTrack)) {
					startMusicService(".action.PLAY");
				}
			} else {
				// For the track already current, the icons follow the live player state instead of
				// restarting it. With no player at all, the icons show paused and playback is
				// started.
				MediaPlayer mediaPlayer = MusicDataMng.getInstance()
						.getPlayer();
				if (mediaPlayer != null) {
					onUpdateStatePausePlay(mediaPlayer.isPlaying());
				} else {
					onUpdateStatePausePlay(false);
					if (MusicDataMng.getInstance().setCurrentIndex(mCurrentTrack)) {
						startMusicService(".action.PLAY");
					}
				}
			}
		}

	}

	/**
	 * With isHideAll, the mini bar is also hidden and both play buttons are reset to the play
	 * icon. Otherwise only the full panel closes.
	 */
	private void onHiddenPlay(boolean isHideAll) {
		if (isHideAll) {
			mBtnPlay.setVisibility(View.VISIBLE);
			mBtnPlay.setImageResource(R.drawable.ic_play);
			mBtnSmallPlay
					.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
			mLayoutSmallMusic.setVisibility(View.GONE);
		}
		mLayoutPlayMusic.setVisibility(View.GONE);
	}

	/**
	 * Ads are set up only if the layout contains the ad container. When offline, no AdView is
	 * created and adView stays null.
	 */
	private void setUpLayoutAdmob() {
		mLayoutAds = findViewById(R.id.layout_ad);
		if (mLayoutAds != null) {
			if (ApplicationUtils.isOnline(this)) {
				adView = new AdView(this);
				adView.setAdUnitId(DataManager.ADMOB_ID_BANNER);
				adView.setAdSize(AdSize.BANNER);
				mLayoutAds.addView(adView);
				AdRequest mAdRequest = new AdRequest.Builder().build();
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						mLayoutAds.setVisibility(View.VISIBLE);
					}
				});
				// Loading is asynchronous. The container is hidden now and shown by onAdLoaded
				// once a banner arrives; if none loads, it stays hidden.
				adView.loadAd(mAdRequest);
				mLayoutAds.setVisibility(View.GONE);
			} else {
				mLayoutAds.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyData() {
		super.onDestroyData();
		SettingManager.setOnline(this, false);
		try {
			if (MusicDataMng.getInstance().getPlayer() == null) {
				MusicDataMng.getInstance().onDestroy();
				TotalDataManager.getInstance().onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and nulling the receiver stops notices from reaching views that no longer
		// exist.
		if (mPlayerBroadcast != null) {
			unregisterReceiver(mPlayerBroadcast);
			mPlayerBroadcast = null;
		}
		// After this, getFragmentHome returns null.
		if (mListFragments != null) {
			mListFragments.clear();
			mListFragments = null;
		}
	}

	/**
	 * Returns the home fragment only if it is still at index 0 of the list. It returns null before
	 * initFragment, after onDestroy, or if another fragment type sits there.
	 */
	private FragmentHome getFragmentHome() {
		if (mListFragments != null && mListFragments.size() > 0) {
			Fragment mFragment = mListFragments.get(0);
			if (mFragment instanceof FragmentHome) {
				return (FragmentHome) mFragment;
			}
		}
		return null;
	}

	/**
	 * Only the mini bar is toggled; the full panel is not touched.
	 */
	private void showLayoutListenMusic(boolean isShow) {
		mLayoutSmallMusic.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open full panel and consumes the key. Only the next press
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isHidePlayLayout = hideLayoutPlay();
			if (isHidePlayLayout) {
				return isHidePlayLayout;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true without adding items, so the menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns whether it closed the panel, which tells the back and up handlers whether the event
	 * is consumed.
	 */
	public boolean hideLayoutPlay() {
		if (mLayoutPlayMusic.getVisibility() == View.VISIBLE) {
			onHiddenPlay(false);
			return true;
		}
		return false;
	}

	/***
	 * Method to register the playback listening object
	 */
	public void registerPlayerBroadCastReceiver() {
		// Create broadcast receiving object if it is empty
		if (mPlayerBroadcast == null) {
			// The null check makes repeat calls do nothing, so the receiver is never registered
			// twice.
			mPlayerBroadcast = new MusicPlayerBroadcast();
		} else {
			return;
		}
		IntentFilter filter = new IntentFilter();
		// Only this player action is accepted; onReceive also checks the action again before it
		// does anything.
		filter.addAction("com.cydelio.music_player.action.ACTION_BROADCAST_PLAYER");
		registerReceiver(mPlayerBroadcast, filter);
	}

	/**
	 * Keeps the icons on the full and mini play buttons in step: pause while playing, play
	 * otherwise.
	 */
	private void onUpdateStatePausePlay(boolean isPlaying) {
		mBtnPlay.setImageResource(!isPlaying ? R.drawable.ic_play
				: R.drawable.ic_pause);
		mBtnSmallPlay
				.setBackgroundResource(!isPlaying ? R.drawable.ic_play_arrow_white_36dp
						: R.drawable.ic_pause_white_36dp);
	}

	/**
	 * Turns the service's notices into UI updates. It requires a matching intent action and a
	 * non-empty "action" extra, then handles next, pause, stop, play and position updates. Loading
	 * notices are ignored.
	 */
	private class MusicPlayerBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				if (intent != null) {
					String action = intent.getAction();
					if (StringUtils.isEmptyString(action)) {
						return;
					}
					if (!action.equals(PACKAGE_NAME + ".action.ACTION_BROADCAST_PLAYER")) {
						return;
					}
					// The "action" extra says what happened in the service; a missing or empty one
					// is ignored.
					String actionPlay = intent.getStringExtra("action");
					DBLog.d(TAG, "=======>actionPlay=" + actionPlay);
					if (StringUtils.isEmptyString(actionPlay)) {
						return;
					}
					// A next notice only resets the icons to play. A following play notice
					// switches them back and refreshes the track details.
					if (actionPlay.equals(PACKAGE_NAME + ".action.NEXT")) {
						// Bai hat tiep theo
						onUpdateStatePausePlay(false);
					} else if (actionPlay.equals(PACKAGE_NAME + ".action.LOADING") || actionPlay.equals(PACKAGE_NAME + ".action.DIMISS_LOADING")) {
						// Loading states need no update here
					} else if (actionPlay.equals(PACKAGE_NAME + ".action.PAUSE")
							|| actionPlay.equals(PACKAGE_NAME + ".action.STOP")) {
						// Bai hat bi tam dung hoac dung han
						onUpdateStatePausePlay(false);
						// Stop also hides both layouts, matching the mini bar's close button.
						if (actionPlay.equals(PACKAGE_NAME + ".action.STOP")) {
							onHiddenPlay(true);
						}

					} else if (actionPlay.equals(PACKAGE_NAME + ".action.PLAY")) {
						// Bai hat dang chay
						onUpdateStatePausePlay(true);
						// Refreshes the details for the service's current track and keeps the
						// panel as it is. isplay is false so that handling this notice sends
						// nothing back to the service.
						TrackObject mObject = MusicDataMng.getInstance()
								.getCurrentTrackObject();
						if (mObject != null) {
							setInfoForPlayingTrack(
									mObject,
									mLayoutPlayMusic.getVisibility() == View.VISIBLE,
									false);
						}
					} else if (actionPlay.equals(PACKAGE_NAME + ".action.UPDATE_POS")) {
						// Missing positions default to -1. The check below skips them and position
						// 0, so those leave the clock and bar unchanged.
						int currentPos = intent.getIntExtra("pos", -1);
						DBLog.d(TAG, "==========>currentPos=" + currentPos);
						TrackObject mObject = MusicDataMng.getInstance()
								.getCurrentTrackObject();
						// Example: position 65000 in a 260000 track shows "01:05" and sets the
						// seek bar to 25.
						if (currentPos > 0 && mObject != null) {
							// Tinh phut giay
							long second = currentPos / 1000;
							String minute = String.valueOf((int) (second / 60));
							String seconds = String
									.valueOf((int) (second % 60));
							if (minute.length() < 2) {
								minute = "0" + minute;
							}
							if (seconds.length() < 2) {
								seconds = "0" + seconds;
							}
							mTvCurrentTime.setText(minute + ":" + seconds);
							// tinh % seek bar
							float percentage = (float) currentPos
									/ mObject.getDuration() * 100;
							mSeekbar.setValue((int) percentage);
						}
					}
				}
			} catch (Exception e) {
				// Any error while handling a notice is printed and swallowed, so one bad broadcast
				// does not end the receiver's work.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a name prompt for a playlist. It creates a new playlist or, with isEdit, renames
	 * mPlaylistObject, which must then be non-null. On success, mCallback runs after the change.
	 */
	public void createDialogPlaylist(final boolean isEdit,
			final PlaylistObject mPlaylistObject, final IDBCallback mCallback) {
		final EditText mEdPlaylistName = new EditText(this);
		if (isEdit) {
			mEdPlaylistName.setText(mPlaylistObject.getName());
		}
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.backgroundColor(getResources().getColor(R.color.white));
		builder.customView(mEdPlaylistName, false);
		builder.title(R.string.title_playlist_name);
		builder.titleColor(getResources().getColor(R.color.black_text));
		builder.contentColor(getResources().getColor(R.color.black_text));
		builder.positiveColor(getResources().getColor(R.color.main_color));
		builder.negativeColor(getResources().getColor(R.color.black_secondary_text));
		builder.positiveText(R.string.title_save);
		builder.negativeText(R.string.title_cancel);
		builder.autoDismiss(true);
		builder.typeface(mTypefaceBold, mTypefaceLight);
		builder.callback(new ButtonCallback() {
			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}

			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				String name = mEdPlaylistName.getText().toString();
				// An empty name only shows a toast: nothing is saved and the callback is not run.
				if (StringUtils.isEmptyString(name)) {
					showToast(R.string.info_playlistname_error);
					return;
				}
				if (!isEdit) {
					// A new playlist gets the current time in milliseconds as its id and starts
					// with an empty list of track ids.
					PlaylistObject mPlaylistTemp = new PlaylistObject(
							System.currentTimeMillis(), name);
					mPlaylistTemp.setListTrackIds(new ArrayList<>());
					TotalDataManager.getInstance().addPlaylistObject(
							MainPlayerActivity.this, mPlaylistTemp);
				} else {
					TotalDataManager.getInstance().editPlaylistObject(
							MainPlayerActivity.this, mPlaylistObject, name);
				}
				if (mCallback != null) {
					mCallback.onAction();
				}
			}
		});
		MaterialDialog dialog = builder.build();
		// Asks for the soft keyboard to be shown as soon as the dialog opens, so the name can be
		// typed at once.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

	/**
	 * Maps an age in seconds to a readable string by checking buckets from smallest to largest and
	 * returning at the first match. Anything under 5 seconds, negatives included, gives the
	 * just-now string. Examples: 45 gives "45" plus the seconds suffix; 600 gives 10 minutes;
	 * 18000 gives 5 hours.
	 */
	public static String getStringTimeAgo(Context mContext, long second) {
		double minute = second / 60f;
		if (second < 5L) {
			return mContext.getString(R.string.title_just_now);
		}
		if (second < 60L) {
			return String.valueOf(second) + " "
					+ mContext.getString(R.string.title_second_ago);
		}
		if (second < 120L) {
			return mContext.getString(R.string.title_a_minute_ago);
		}
		// From here on, buckets compare the fractional minute value rather than seconds.
		if (minute < 60) {
			return String.valueOf((int) minute) + " "
					+ mContext.getString(R.string.title_minute_ago);
		}
		if (minute < 120) {
			return mContext.getString(R.string.title_a_hour_ago);
		}
		if (minute < 60 * 24) {
			return String.valueOf((int) Math.floor(minute / 60)) + " "
					+ mContext.getString(R.string.title_hour_ago);
		}
		if (minute < 60 * 24 * 2) {
			return mContext.getString(R.string.title_yester_day);
		}
		// Example: 259200 seconds is 4320 minutes, which gives floor(4320 / 1440) = 3 days.
		if (minute < 60 * 24 * 7) {
			return String.valueOf((int) Math.floor(minute / (60 * 24))) + " "
					+ mContext.getString(R.string.title_day_ago);
		}

		if (minute < 60 * 24 * 7 * 2) {
			return mContext.getString(R.string.title_last_week);
		}
		// Example: 30240 minutes is under the 31-day limit and gives floor(30240 / 10080) = 3
		// weeks.
		if (minute < 60 * 24 * 31) {
			return String.valueOf((int) Math.floor(minute / (60 * 24 * 7)))
					+ " " + mContext.getString(R.string.title_weeks_ago);
		}
		if (minute < 60 * 24 * 61) {
			return mContext.getString(R.string.title_last_month);
		}
		// Example: 100000 minutes gives floor(100000 / 43200) = 2 months.
		if (minute < 525960) {
			return String.valueOf((int) Math.floor(minute / 43200)) + " "
					+ mContext.getString(R.string.title_month_ago);
		}
		if (minute < 1052640) {
			return mContext.getString(R.string.title_last_year);
		}
		// Example: 2000000 minutes gives floor(2000000 / 525600) = 3 years.
		if (minute > 1052640) {
			return String.valueOf((int) Math.floor(minute / 525600)) + " "
					+ mContext.getString(R.string.title_year_ago);
		}
		return mContext.getString(R.string.title_unknown);
	}

	/**
	 * Swaps the fragment into the content container. commit() runs later, not at once.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.contentContainer, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * A new lyric is scrolled back to the top, so it does not open at the previous track's scroll
	 * position.
	 */
	private void setShowLyric(boolean isShowLyric, String lyric) {
		if (isShowLyric) {
			mLlLyric.setVisibility(View.VISIBLE);
			mTvLyric.setText(lyric);
			mNestedScrollView.scrollTo(0, 0);
		} else {
			mLlLyric.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the rating dialog from a custom layout: the three lower ratings open an email draft,
	 * and the two higher ones open the store page.
	 */
	private void showRatingDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.layout_rating_dialog, null);

		view.findViewById(R.id.insufficient).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openEmailApp();
			}
		});
		view.findViewById(R.id.fair).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openEmailApp();
			}
		});
		view.findViewById(R.id.satisfactory).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openEmailApp();
			}
		});
		view.findViewById(R.id.good).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openAppPlayStore();
			}
		});
		view.findViewById(R.id.exellent).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openAppPlayStore();
			}
		});

		builder.title(R.string.rating_title);
		builder.titleGravity(GravityEnum.CENTER);
		builder.customView(view, true);
		builder.titleColor(getResources().getColor(R.color.black_text));
		builder.contentColor(getResources().getColor(R.color.black_text));
		builder.typeface(mTypefaceBold, mTypefaceLight);
		builder.cancelable(true);
		builder.autoDismiss(true);
		builder.show();
	}

	private void openAppPlayStore() {
		// The market scheme URI is built from getPackageName, so it points at the listing for this
		// app's own package.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	private void openEmailApp() {
		// SENDTO with mailto data limits the handlers to email apps, and the subject is filled in
		// ahead of time.
		Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
		intent.setData(Uri.parse("mailto:feedback@mail.example")); // or just "mailto:" for blank
		intent.putExtra(Intent.EXTRA_SUBJECT, "Rate us");
		try {
			startActivity(Intent.createChooser(intent, "Send email using..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
