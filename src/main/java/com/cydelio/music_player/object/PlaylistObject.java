/*
 * Holds a playlist's id and name plus two parallel lists: the track ids, which toJson saves, and
 * the TrackObjects matched to them, which are not saved. addTrackObject always appends the object
 * and appends its id only when asked to. removeTrackObject takes both out again. The getters hand
 * back the live lists, so changes a caller makes to them reach the playlist directly.
 */
package com.cydelio.music_player.object;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A user playlist: the ids of its tracks, which are saved, and the track objects found for them.
 */
public class PlaylistObject {

    private long id;
    private String name;
    private ArrayList<Long> listTrackIds = new ArrayList<>();
    private ArrayList<TrackObject> listTrackObjects = new ArrayList<>();

    public PlaylistObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Long> getListTrackIds() {
        return listTrackIds;
    }

    public void setListTrackIds(ArrayList<Long> listTrackIds) {
        this.listTrackIds = listTrackIds;
    }

    public ArrayList<TrackObject> getListTrackObjects() {
        return listTrackObjects;
    }

    /**
     * With addId false the id is already listed, as when the playlist is read back.
     */
    public void addTrackObject(TrackObject trackObject, boolean addId) {
        listTrackObjects.add(trackObject);
        if (addId) {
            listTrackIds.add(trackObject.getId());
        }
    }

    public void removeTrackObject(TrackObject trackObject) {
        // Only the first matching id is removed, while the loop below drops every object with that
        // id. If one track was added twice, both objects go but one id stays.
        listTrackIds.remove(Long.valueOf(trackObject.getId()));
        Iterator<TrackObject> iterator = listTrackObjects.iterator();
        while (iterator.hasNext()) {
            // Objects are matched by id, so a different TrackObject for the same track is still
            // found.
            if (iterator.next().getId() == trackObject.getId()) {
                iterator.remove();
            }
        }
    }

    public boolean isSongAlreadyExited(long trackId) {
        // contains boxes the long and compares by value. A null list, which setListTrackIds
        // allows, answers false.
        return listTrackIds != null && listTrackIds.contains(trackId);
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            JSONArray jsonArray = new JSONArray();
            // A null id list is saved as an empty "tracks" array.
            if (listTrackIds != null) {
                for (Long trackId : listTrackIds) {
                    jsonArray.put(trackId);
                }
            }
            jsonObject.put("tracks", jsonArray);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get null when building the object throws.
        return null;
    }
}
