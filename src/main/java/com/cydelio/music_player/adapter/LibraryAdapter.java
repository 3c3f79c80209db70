/*
 * Backs a ListView of tracks for the player. The list is kept by reference, so changes its owner
 * makes show up after notifyDataSetChanged. Each row shows the title in bold and the duration as
 * minutes and seconds. A row tap, and the popup menu's ringtone and notification entries, go to
 * the single OnLibraryListener if one is set; without it they do nothing.
 */
package com.cydelio.music_player.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cydelio.music_player.R;
import com.cydelio.music_player.object.TrackObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A row per track with its title and duration. Tapping a row plays the track; the row menu sets it as the
 * ringtone or the notification sound.
 */
public class LibraryAdapter extends BaseAdapter {

    public interface OnLibraryListener {
        void onPlayItem(TrackObject trackObject);

        void onSetAsRingtone(TrackObject trackObject);

        void onSetAsNotification(TrackObject trackObject);

        void onAddToPlaylist(TrackObject trackObject);

        void onDeleteItem(TrackObject trackObject);
    }

    private final Context mContext;
    private final ArrayList<TrackObject> mListTrackObjects;
    private final Typeface mTypefaceBold;
    private final Typeface mTypefaceNormal;
    /**
     * Null until setOnLibraryListener is called. Each click reads the field afresh, so a listener
     * set later still gets clicks on rows already shown.
     */
    private OnLibraryListener mOnLibraryListener;

    public LibraryAdapter(Context mContext, ArrayList<TrackObject> listTrackObjects, Typeface typefaceBold,
                          Typeface typefaceNormal) {
        this.mContext = mContext;
        this.mListTrackObjects = listTrackObjects;
        this.mTypefaceBold = typefaceBold;
        this.mTypefaceNormal = typefaceNormal;
    }

    public void setOnLibraryListener(OnLibraryListener onLibraryListener) {
        this.mOnLibraryListener = onLibraryListener;
    }

    @Override
    public int getCount() {
        return mListTrackObjects.size();
    }

    @Override
    public TrackObject getItem(int position) {
        return mListTrackObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list before it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Everything below is reset on every call, so no
        // earlier track's text or listeners remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_track, parent, false);
        }
        final TrackObject trackObject = getItem(position);
        TextView tvSong = convertView.findViewById(R.id.tv_song);
        TextView tvDuration = convertView.findViewById(R.id.tv_duration);
        tvSong.setTypeface(mTypefaceBold);
        tvDuration.setTypeface(mTypefaceNormal);
        tvSong.setText(trackObject.getTitle());
        // The duration is divided by 1000 into whole seconds, then split into minutes and seconds.
        // For example, 185,000 gives 185 s, shown as 03:05. Minutes are not capped, so 3,600,000
        // shows 60:00.
        long second = trackObject.getDuration() / 1000;
        // Locale.US keeps ASCII digits whatever the device locale is.
        tvDuration.setText(String.format(Locale.US, "%02d:%02d", second / 60, second % 60));

        // A new listener on every bind captures this row's track, replacing the listener from the
        // row's previous use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLibraryListener != null) {
                    mOnLibraryListener.onPlayItem(trackObject);
                }
            }
        });
        final View imgMenu = convertView.findViewById(R.id.img_menu);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(imgMenu, trackObject);
            }
        });
        return convertView;
    }

    private void showMenu(View anchor, final TrackObject trackObject) {
        PopupMenu popupMenu = new PopupMenu(mContext, anchor);
        popupMenu.inflate(R.menu.menu_track);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener the method returns false, so no entry is handled.
                if (mOnLibraryListener == null) {
                    return false;
                }
                if (item.getItemId() == R.id.action_ringtone) {
                    mOnLibraryListener.onSetAsRingtone(trackObject);
                    return true;
                }
                if (item.getItemId() == R.id.action_notification) {
                    mOnLibraryListener.onSetAsNotification(trackObject);
                    return true;
                }
                // Any other menu entry is left unhandled.
                return false;
            }
        });
        popupMenu.show();
    }
}
