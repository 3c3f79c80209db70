/*
 * Shows a list of tracks, built either from the MusicGroup passed in the fragment arguments or
 * from a keyword search through TotalDataManager. findView resolves the host activity and list
 * view, then calls setUpFullData. The isChanged flag limits the argument-based build to one run
 * until startGetData sets it again. Each list goes through setUpInfo, which installs a new
 * LibraryAdapter whose play callback hands a copy of that list to MusicDataMng as the playing
 * queue.
 */
package com.cydelio.music_player.fragment;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.cydelio.music_player.DBFragmentActivity;
import com.cydelio.music_player.MainPlayerActivity;
import com.cydelio.music_player.R;
import com.cydelio.music_player.abtractclass.fragment.DBFragment;
import com.cydelio.music_player.adapter.LibraryAdapter;
import com.cydelio.music_player.constants.IMyMusicPlayerConstants;
import com.cydelio.music_player.dataMng.MusicDataMng;
import com.cydelio.music_player.dataMng.TotalDataManager;
import com.cydelio.music_player.object.Music;
import com.cydelio.music_player.object.MusicGroup;
import com.cydelio.music_player.object.TrackObject;
import com.cydelio.music_player.utils.DBLog;
import com.cydelio.music_player.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class FragmentHome extends DBFragment implements IMyMusicPlayerConstants {

    public static final String TAG = "FragmentHome";

    private MainPlayerActivity mContext;

    private ListView mListView;

    private LibraryAdapter mAdapter;

    private ArrayList<TrackObject> mListTrackObjects;

    /**
     * Starts true so the first setUpFullData builds the list; it is cleared there and set again by
     * startGetData, so a later setUpFullData restores the group list after a search.
     */
    private boolean isChanged = true;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_player, container, false);
    }

    @Override
    public void findView() {
        mContext = (MainPlayerActivity) getActivity();

        mListView = mRootView.findViewById(R.id.list_tracks);

        setUpFullData();
    }

    public void setUpFullData() {

        if (isChanged) {
            isChanged = false;
            if (getArguments() != null) {
                MusicGroup musicGroup = getArguments().getParcelable("MUSIC_GROUP");
                ArrayList<TrackObject> listTrack = new ArrayList<>();
                for (Music music : musicGroup.getMusicList()) {
                    // The music name is looked up as a raw resource of this package, and its id
                    // forms an android.resource URI that MediaMetadataRetriever can open.
                    int id = getResources().getIdentifier(music.getMusicName(), "raw", getContext().getPackageName());
                    Uri myUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + id);

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(getContext(), myUri);
                    // METADATA_KEY_DURATION gives the length in milliseconds as a string, and it
                    // is parsed into both duration arguments of the TrackObject.
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listTrack.add(new TrackObject(Integer.parseInt(duration), music.getName(), new Date(System.currentTimeMillis()), Integer.parseInt(duration), "", music.getImageName(), music.getMusicName(), music.getHasLyric(), music.getLyric()));
                }
                setUpInfo(listTrack);
            }
        }
    }

    /**
     * An empty keyword shows an empty list instead of the group list; a non-empty one shows the
     * search results.
     */
    public void startGetData(final String keyword) {
        isChanged = true;
        if (StringUtils.isEmptyString(keyword)) {
            setUpInfo(new ArrayList<TrackObject>());
            return;
        }
        final ArrayList<TrackObject> mSearchListTrack = TotalDataManager.getInstance().searchTrackObjects(keyword);
        DBLog.d(TAG, "================>startGetData=" + (mSearchListTrack != null ? mSearchListTrack.size() : 0));
        // setUpInfo changes views, so it is posted to the UI thread; if called from the UI thread
        // it runs at once.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpInfo(mSearchListTrack);
            }
        });
    }

    /**
     * A null list is stored but the views are left unchanged, so the previous adapter stays
     * visible.
     */
    private void setUpInfo(ArrayList<TrackObject> listNewTrackObjects) {
        mListTrackObjects = listNewTrackObjects;
        if (listNewTrackObjects == null) {
            return;
        }
        mListView.setVisibility(View.VISIBLE);
        mAdapter = new LibraryAdapter(mContext, listNewTrackObjects, mContext.mTypefaceBold, mContext.mTypefaceNormal);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnLibraryListener(new LibraryAdapter.OnLibraryListener() {
            @Override
            public void onPlayItem(final TrackObject trackObject) {
                FragmentActivity activity = getActivity();
                // Playback starts only in the ad callback and only when the host is a
                // DBFragmentActivity; otherwise a tap does nothing.
                if (activity != null && activity instanceof DBFragmentActivity) {
                    ((DBFragmentActivity) activity).showIntertestialAds(() -> {
                        // The shallow clone gives the player its own list object, so adding or
                        // removing tracks in either list leaves the other unchanged, while the
                        // TrackObjects stay shared.
                        MusicDataMng.getInstance().setListPlayingTrackObjects((ArrayList<TrackObject>) listNewTrackObjects.clone());
                        mContext.setInfoForPlayingTrack(trackObject, true, true);
                    });
                }
            }

            @Override
            public void onSetAsRingtone(TrackObject trackObject) {
                mContext.saveAsRingtone(trackObject);
            }

            @Override
            public void onSetAsNotification(TrackObject trackObject) {
                mContext.saveAsNotification(trackObject);
            }

            @Override
            public void onAddToPlaylist(TrackObject trackObject) {

            }

            @Override
            public void onDeleteItem(TrackObject trackObject) {

            }
        });
    }

    @Override
    public void notifyData() {
        // Before the first setUpInfo there is no adapter, so this call does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
