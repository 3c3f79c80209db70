/*
 * Holds one track's metadata in fields that are set only in the constructor and have no setters.
 * It offers three derived forms: a MediaStore content Uri built from the id, a copy, and a
 * JSONObject. The Date is the only mutable field, so clone gives the copy its own Date and the two
 * share no state that either can change.
 */
package com.cydelio.music_player.object;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.util.Date;

/**
 * One track: a device library song (path is its file) or a bundled one (path is its raw resource name).
 */
public class TrackObject implements Cloneable {

    private long id;
    private String title;
    private Date createdDate;
    private long duration;
    private String artist;
    private String album;
    private String path;
    private boolean hasLyric;
    private String lyric;

    public TrackObject(long id, String title, Date createdDate, long duration, String artist, String album,
                       String path, boolean hasLyric, String lyric) {
        this.id = id;
        this.title = title;
        this.createdDate = createdDate;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.hasLyric = hasLyric;
        this.lyric = lyric;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public boolean isHasLyric() {
        return hasLyric;
    }

    public String getLyric() {
        return lyric;
    }

    /**
     * The track's row in the MediaStore's music table.
     */
    public Uri getURI() {
        // withAppendedId adds the id as the last path segment, so id 42 gives the external audio
        // content Uri ending in /42.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public TrackObject clone() {
        return new TrackObject(id, title, createdDate != null ? new Date(createdDate.getTime()) : null, duration,
                artist, album, path, hasLyric, lyric);
    }

    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            if (createdDate != null) {
                // The date is saved as epoch milliseconds under "date" and is left out when it is
                // null.
                jsonObject.put("date", createdDate.getTime());
            }
            jsonObject.put("duration", duration);
            jsonObject.put("artist", artist);
            jsonObject.put("album", album);
            jsonObject.put("path", path);
            jsonObject.put("has_lyric", hasLyric);
            // A null title, artist, album, path or lyric is left out of the object, because
            // JSONObject.put removes a name whose value is null.
            jsonObject.put("lyric", lyric);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get null when building the object throws.
        return null;
    }
}
