/*
 * Turns saved JSON text back into playlists and tracks. Both methods expect a top-level array of
 * objects. A missing required key in any entry throws inside the try, so the whole result is null
 * rather than a partial list. An empty array gives an empty list.
 */
package com.cydelio.music_player.dataMng;

import com.cydelio.music_player.object.PlaylistObject;
import com.cydelio.music_player.object.TrackObject;
import com.cydelio.music_player.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads back what PlaylistObject.toJson and TrackObject.toJsonObject write. Empty or bad text gives null.
 */
public class JsonParsingUtils {

    public static ArrayList<PlaylistObject> parsingPlaylistObject(String json) {
        if (StringUtils.isEmptyString(json)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<PlaylistObject> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // id and name are required: getLong and getString throw when either one is absent.
                PlaylistObject playlistObject = new PlaylistObject(jsonObject.getLong("id"), jsonObject.getString("name"));
                ArrayList<Long> listTrackIds = new ArrayList<>();
                // tracks is optional, so a playlist without it gets an empty id list, never null.
                JSONArray jsonTracks = jsonObject.optJSONArray("tracks");
                for (int j = 0; jsonTracks != null && j < jsonTracks.length(); j++) {
                    listTrackIds.add(jsonTracks.getLong(j));
                }
                playlistObject.setListTrackIds(listTrackIds);
                list.add(playlistObject);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<TrackObject> parsingListSavingTrackObject(String json) {
        if (StringUtils.isEmptyString(json)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<TrackObject> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // date holds epoch milliseconds and stays null when the key is absent.
                Date date = jsonObject.has("date") ? new Date(jsonObject.getLong("date")) : null;
                // Only id is required here. Missing strings take optString's default, duration
                // becomes 0 and has_lyric becomes false.
                list.add(new TrackObject(jsonObject.getLong("id"), jsonObject.optString("title"), date,
                        jsonObject.optLong("duration"), jsonObject.optString("artist"), jsonObject.optString("album"),
                        jsonObject.optString("path"), jsonObject.optBoolean("has_lyric"), jsonObject.optString("lyric")));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
