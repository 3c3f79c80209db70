/*
 * Keeps the app's music data in memory: tracks found on the device through MediaStore, user
 * playlists, the saved tracks those playlists point to, and a session track list, all held by one
 * lazily created shared instance. Library tracks come from the media provider, are kept only if
 * their file exists, and are sorted by title. Playlists and saved tracks are read from, and
 * written back as, JSON arrays in two files in a hidden folder on external storage. readSavedTrack
 * must run before readPlaylistCached, because playlist track ids are matched against the saved
 * list. Playlist edits change memory at once and queue the file writes on a background executor.
 */
package com.cydelio.music_player.dataMng;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cydelio.music_player.DBFragmentActivity;
import com.cydelio.music_player.R;
import com.cydelio.music_player.constants.IMyMusicPlayerConstants;
import com.cydelio.music_player.executor.DBExecutorSupplier;
import com.cydelio.music_player.object.PlaylistObject;
import com.cydelio.music_player.object.TrackObject;
import com.cydelio.music_player.task.IDBCallback;
import com.cydelio.music_player.utils.ApplicationUtils;
import com.cydelio.music_player.utils.DBLog;
import com.cydelio.music_player.utils.IOUtils;
import com.cydelio.music_player.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalDataManager implements IMyMusicPlayerConstants {
  public static final String TAG = "TotalDataManager";
  /**
   * The single shared instance, built on first getInstance and set back to null by onDestroy.
   */
  private static TotalDataManager totalDataManager = null;

  /**
   * Returns the shared instance, creating it on first use or again after onDestroy has dropped it.
   */
  public static TotalDataManager getInstance() {
    if (totalDataManager == null) {
      totalDataManager = new TotalDataManager();
    }
    return totalDataManager;
  }

  /**
   * The song list of the current playing session
   */
  private ArrayList<TrackObject> listCurrrentTrackObjects;
  /**
   * List playlist creating by user
   */
  private ArrayList<PlaylistObject> listPlaylistObjects;
  /**
   * List of saved song
   */
  private ArrayList<TrackObject> listSavedTrackObjects;
  /**
   * List of library tracks
   */
  private ArrayList<TrackObject> listLibraryTrackObjects;

  private TotalDataManager() {
  }

  /**
   * Each list is cleared before the field is nulled, so a caller still holding a list returned by
   * a getter sees it emptied too.
   */
  public synchronized void onDestroy() {
    if (listLibraryTrackObjects != null) {
      listLibraryTrackObjects.clear();
      listLibraryTrackObjects = null;
    }
    if (listPlaylistObjects != null) {
      listPlaylistObjects.clear();
      listPlaylistObjects = null;
    }
    if (listCurrrentTrackObjects != null) {
      listCurrrentTrackObjects.clear();
      listCurrrentTrackObjects = null;
    }
    if (listSavedTrackObjects != null) {
      listSavedTrackObjects.clear();
      listSavedTrackObjects = null;
    }

    // Clearing the instance makes the next getInstance start with all four lists null. The read
    // methods must be called again before use. A save still queued on this instance then finds
    // null lists and writes nothing, so the files keep what was last saved.
    totalDataManager = null;
  }

  public ArrayList<TrackObject> getListLibraryTrackObjects() {
    return listLibraryTrackObjects;
  }

  /**
   * Stores the caller's list and sorts that same list in place by title, ignoring case. For
   * example, "beta", null, "Alpha" becomes null, "Alpha", "beta".
   */
  public void setListLibraryTrackObjects(ArrayList<TrackObject> listLibraryTrackObjects) {
    this.listLibraryTrackObjects = listLibraryTrackObjects;

    if (listLibraryTrackObjects != null && listLibraryTrackObjects.size() > 0) {
      // Sort
      Collections.sort(listLibraryTrackObjects, new Comparator<TrackObject>() {

        @Override
        public int compare(TrackObject o1, TrackObject o2) {
          String title1 = o1.getTitle();
          String title2 = o2.getTitle();
          if (title1 == null || title2 == null) {
            // Missing titles sort first, and two missing titles are equal.
            return title1 == title2 ? 0 : (title1 == null ? -1 : 1);
          }

          return title1.compareToIgnoreCase(title2);
        }
      });
    }
  }

  /**
   * Returns null when the library has not been read or is empty, but an empty list when nothing
   * matches. The query must not be null because it is lowercased. Results keep the library's title
   * order. For example, "Rock" matches the title "Hard rock" or the artist "ROCKERS".
   */
  public ArrayList<TrackObject> searchTrackObjects(String query) {
    if (listLibraryTrackObjects == null || listLibraryTrackObjects.size() <= 0) {
      return null;
    }

    ArrayList<TrackObject> listResultObjects = new ArrayList<TrackObject>();

    // Filter
    query = query.toLowerCase(Locale.US);
    for (TrackObject trackObject : listLibraryTrackObjects) {
      // A missing title or artist matches nothing.
      String title = trackObject.getTitle() != null ? trackObject.getTitle().toLowerCase(Locale.US) : "";
      String artist = trackObject.getArtist() != null ? trackObject.getArtist().toLowerCase(Locale.US) : "";

      if (title.contains(query) || artist.contains(query)) {
        listResultObjects.add(trackObject);
      }
    }

    return listResultObjects;
  }

  /**
   * Read Library tracks
   * 
   * @param mContext
   */
  public void readLibraryTrack(Context mContext) {
    ArrayList<TrackObject> listTrackObjects = getListMusicsFromLibrary(mContext);
    if (listTrackObjects == null) {
      listTrackObjects = new ArrayList<TrackObject>();
    }
    setListLibraryTrackObjects(listTrackObjects);

    DBLog.d(TAG, "========>mListSavedTrackObject=" + (listTrackObjects != null ? listTrackObjects.size() : 0));
  }

  /**
   * Returns an empty list when the cursor is null or has no rows. An exception part way through
   * stops the scan but keeps the tracks already added.
   */
  private ArrayList<TrackObject> getListMusicsFromLibrary(Context mContext) {
    ArrayList<TrackObject> listLibraryTrackObject = new ArrayList<>();

    Cursor cursor = null;
    try {
      Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      // Limits the query to rows the media provider marks as music, leaving out ringtones and
      // other audio.
      String selection = "is_music = 1";

      cursor = mContext.getContentResolver().query(musicUri, null, selection, null, null);
      DBLog.e(TAG, "====>Query finished. " + ((cursor == null) ? "Returned NULL." : "Returned a cursor."));

      if (cursor == null) {
        DBLog.e(TAG, "====>Failed to retrieve raw: cursor is null :-(");
        return listLibraryTrackObject;
      }
      if (!cursor.moveToFirst()) {
        DBLog.e(TAG, "====>Failed to move cursor to first row (no query results).");
        return listLibraryTrackObject;
      }
      // Column indexes are looked up once, before the row loop.
      int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
      int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
      int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
      int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
      int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
      int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
      int timeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
      // add songs to list
      do {
        long songId = cursor.getLong(idColumn);
        String songArtist = cursor.getString(artistColumn);
        String songTitle = cursor.getString(titleColumn);
        long duration = cursor.getLong(durationColumn);/*
                                                        * Duration in
                                                        * milliseconds
                                                        */
        String album = cursor.getString(albumColumn);
        String data = cursor.getString(dataColumn);
        // The column is read in seconds and Date takes milliseconds, so a value of 60 becomes
        // 60000.
        Date date = new Date(cursor.getLong(timeColumn) * 1000);

        // Rows with an empty path are skipped. The file check also drops paths that point to
        // deleted files or to directories.
        if (!StringUtils.isEmptyString(data)) {
          File fileChecking = new File(data);
          if (!fileChecking.exists() || !fileChecking.isFile()) {
            // In a do-while loop, continue jumps to the loop condition, so moveToNext still runs
            // and the scan goes on to the next row.
            continue;
          }
          listLibraryTrackObject.add(new TrackObject(songId, songTitle, date, duration,
              songArtist, album, data, false, ""));
        }
      } while (cursor.moveToNext());

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Clean up
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }

    }

    return listLibraryTrackObject;
  }

  /**
   * Read cache playlist objects
   */
  public void readPlaylistCached() {
    File fileData = getDirectoryTemp();
    if (fileData != null) {
      String json = IOUtils.readString(fileData.getAbsolutePath(), "list_playlists.dat");
      ArrayList<PlaylistObject> list = JsonParsingUtils.parsingPlaylistObject(json);
      if (list == null || list.size() <= 0) {
        list = new ArrayList<PlaylistObject>();
      }

      setListPlaylistObjects(list);

      for (PlaylistObject playlistObject : list) {
        filterSongOfPlaylistId(playlistObject);
      }
    }
  }

  /**
   * Filter song of playlist
   *
   * @param playlistObject
   */
  private void filterSongOfPlaylistId(PlaylistObject playlistObject) {
    if (listSavedTrackObjects == null || listSavedTrackObjects.size() <= 0) {
      return;
    }

    // Add track object to current session
    ArrayList<Long> listIds = playlistObject.getListTrackIds();
    if (listIds != null && listIds.size() > 0) {
      for (Long trackId : listIds) {
        for (TrackObject trackObject : listSavedTrackObjects) {
          if (trackObject.getId() == trackId) {
            // Found the song
            playlistObject.addTrackObject(trackObject, false);
            break;
          }
        }
      }
    }
  }

  /**
   * Read cached track
   */
  public void readSavedTrack() {
    File fileData = getDirectoryTemp();
    if (fileData != null) {
      String json = IOUtils.readString(fileData.getAbsolutePath(), "list_tracks.dat");
      ArrayList<TrackObject> listTrackObjects = JsonParsingUtils.parsingListSavingTrackObject(json);
      if (listTrackObjects == null) {
        listTrackObjects = new ArrayList<TrackObject>();
      }

      setListSavedTrackObjects(listTrackObjects);

      DBLog.d(TAG, "========>mListSavedTrackObject=" + (listTrackObjects != null ? listTrackObjects.size() : 0));
    }
  }

  public ArrayList<PlaylistObject> getListPlaylistObjects() {
    return listPlaylistObjects;
  }

  /**
   * Stores the reference as given, without copying or sorting it.
   */
  public void setListPlaylistObjects(ArrayList<PlaylistObject> listPlaylistObjects) {
    this.listPlaylistObjects = listPlaylistObjects;
  }

  /**
   * Add to Playlist
   *
   * @param playlistObject
   */
  public synchronized void addPlaylistObject(final Context mContext, PlaylistObject playlistObject) {
    if (listPlaylistObjects == null || playlistObject == null) {
      return;
    }

    listPlaylistObjects.add(playlistObject);

    DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
      @Override
      public void run() {
        savePlaylistObjects(mContext);
      }
    });
  }

  /**
   * Edit playlist information
   *
   * @param mContext
   * @param playlistObject
   * @param name
   */
  public void editPlaylistObject(final Context mContext, PlaylistObject playlistObject, String name) {
    if (listPlaylistObjects == null || playlistObject == null || StringUtils.isEmptyString(name)) {
      return;
    }

    playlistObject.setName(name);

    DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
      @Override
      public void run() {
        savePlaylistObjects(mContext);
      }
    });
  }

  /**
   * After the playlist is taken out, each of its tracks is dropped from the saved list unless a
   * remaining playlist still has that id. For example, with A holding {1,2} and B holding {2},
   * removing A drops only track 1. The saved tracks file is rewritten only if at least one track
   * was dropped.
   */
  public synchronized void removePlaylistObject(final Context mContext, PlaylistObject playlistObject) {
    if (listPlaylistObjects == null || listPlaylistObjects.size() <= 0) {
      return;
    }

    listPlaylistObjects.remove(playlistObject);

    boolean isGlobal = false;
    // Remove from playlist saved
    // Remove global track
    ArrayList<TrackObject> listTrackA = playlistObject.getListTrackObjects();
    if (listTrackA != null && listTrackA.size() > 0) {
      for (TrackObject trackObject : listTrackA) {
        boolean isAbleRemove = true;
        // Check others file
        for (PlaylistObject playlistObjectA : listPlaylistObjects) {
          if (playlistObjectA.isSongAlreadyExited(trackObject.getId())) {
            isAbleRemove = false;
            break;
          }
        }

        if (isAbleRemove) {
          listSavedTrackObjects.remove(trackObject);
          isGlobal = true;
        }
      }

      // Free playlist
      listTrackA.clear();
    }

    // Update cache
    final boolean isGlobalA = isGlobal;
    DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
      @Override
      public void run() {
        savePlaylistObjects(mContext);
        if (isGlobalA) {
          saveTrackObjects();
        }
      }
    });
  }

  /**
   * Removes the first playlist with the matching id and leaves the saved tracks alone. The
   * playlist file is rewritten even when no id matched.
   */
  public synchronized void removePlaylistObject(final Context mContext, long playlistId) {
    if (listPlaylistObjects == null || listPlaylistObjects.size() <= 0) {
      return;
    }

    Iterator<PlaylistObject> iterator = listPlaylistObjects.iterator();
    while (iterator.hasNext()) {
      PlaylistObject playlistObject = iterator.next();
      if (playlistObject.getId() == playlistId) {
        iterator.remove();
        break;
      }
    }

    DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
      @Override
      public void run() {
        savePlaylistObjects(mContext);
      }
    });
  }

  /**
   * Add to Playlist
   *
   * @param mPlaylistObject
   */
  public synchronized void addTrackToPlaylist(final DBFragmentActivity mContext, final TrackObject mParentTrackObject, final PlaylistObject mPlaylistObject,
                                              boolean isShowIfExisted, IDBCallback mDataCallback) {
    if (mParentTrackObject == null || mPlaylistObject == null) {
      return;
    }

    if (!mPlaylistObject.isSongAlreadyExited(mParentTrackObject.getId())) {
      TrackObject cloneTrackObject = mParentTrackObject.clone();
      mPlaylistObject.addTrackObject(cloneTrackObject, true);

      // Add to global track if not exited
      boolean isNeedAdd = true;
      for (TrackObject trackObject : listSavedTrackObjects) {
        if (trackObject.getId() == cloneTrackObject.getId()) {
          isNeedAdd = false;
          break;
        }
      }

      if (isNeedAdd) {
        listSavedTrackObjects.add(cloneTrackObject);
      }

      if (mDataCallback != null) {
        mDataCallback.onAction();
      }

      mContext.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The format string gets the track title first and the playlist name second.
          mContext.showToast(String.format(mContext.getString(R.string.info_add_playlist), mParentTrackObject.getTitle(), mPlaylistObject.getName()));
        }
      });

      DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
        @Override
        public void run() {
          savePlaylistObjects(mContext);
          saveTrackObjects();
        }
      });

    } else {
      // song available
      if (isShowIfExisted) {
        mContext.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mContext.showToast(R.string.info_song_already_playlist);
          }
        });
      }
    }
  }

  /**
   * Save saved tracks
   */
  public synchronized void saveTrackObjects() {
    File fileData = getDirectoryTemp();
    // A null list (after onDestroy) writes nothing.
    if (fileData != null && listSavedTrackObjects != null) {
      // saving
      JSONArray jsonArrays = new JSONArray();

      // An empty list still writes "[]", replacing whatever the file held before.
      if (listSavedTrackObjects.size() > 0) {
        for (TrackObject trackObject : listSavedTrackObjects) {
          JSONObject jsonObject = trackObject.toJsonObject();
          jsonArrays.put(jsonObject);
        }
      }

      DBLog.d(TAG, "=============>saveTrackObjects=" + jsonArrays.toString());

      IOUtils.writeString(fileData.getAbsolutePath(), "list_tracks.dat", jsonArrays.toString());
    }
  }

  public ArrayList<TrackObject> getListSavedTrackObjects() {
    return listSavedTrackObjects;
  }

  public void setListSavedTrackObjects(ArrayList<TrackObject> listSavedTrackObjects) {
    this.listSavedTrackObjects = listSavedTrackObjects;
  }

  /**
   * Save playlist objects
   */
  public synchronized void savePlaylistObjects(Context context) {
    File fileData = getDirectoryTemp();
    // A null list (after onDestroy) writes nothing, so the cached playlists are kept.
    if (fileData != null && listPlaylistObjects != null) {
      // saving
      JSONArray jsonArrays = new JSONArray();

      for (PlaylistObject playlistObject : listPlaylistObjects) {
        JSONObject jsonObject = playlistObject.toJson();
        jsonArrays.put(jsonObject);
      }

      DBLog.d(TAG, "=============>savePlaylistObjects=" + jsonArrays.toString());

      IOUtils.writeString(fileData.getAbsolutePath(), "list_playlists.dat", jsonArrays.toString());

    }
  }

  /**
   * Remove song from playlist
   *
   * @param mContext
   * @param trackObject
   * @param playlistObject
   */
  public synchronized void removeTrackToPlaylist(final DBFragmentActivity mContext, final TrackObject trackObject, PlaylistObject playlistObject, IDBCallback mDataCallback) {
    if (trackObject == null || playlistObject == null) {
      return;
    }

    playlistObject.removeTrackObject(trackObject);

    // Check if need remove to global track
    boolean isAbleRemove = true;
    for (PlaylistObject playlistObjectA : listPlaylistObjects) {
      if (playlistObjectA.isSongAlreadyExited(trackObject.getId())) {
        // Is exited
        isAbleRemove = false;
        break;
      }
    }

    DBLog.d(TAG, "============>removeTrackToPlaylist=" + isAbleRemove);
    if (isAbleRemove) {
      listSavedTrackObjects.remove(trackObject);
    }

    if (mDataCallback != null) {
      mDataCallback.onAction();
    }

    DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
      @Override
      public void run() {
        savePlaylistObjects(mContext);
        saveTrackObjects();
      }
    });
  }

  /**
   * Returns the musicplayer folder at the root of external storage, creating it if needed. It
   * returns null when there is no card or when an exception is thrown.
   */
  public File getDirectoryCached() {
    if (!ApplicationUtils.hasSDcard()) {
      return null;
    }

    try {
      File fileData = new File(Environment.getExternalStorageDirectory(), "musicplayer");
      if (!fileData.exists()) {
        fileData.mkdirs();
      }

      return fileData;
    } catch (Exception e) {
      e.printStackTrace();

    }

    return null;
  }

  /**
   * The leading dot hides the folder from normal directory listings. A null here makes every read
   * and save in this class do nothing.
   */
  public File getDirectoryTemp() {
    File fileData = getDirectoryCached();
    if (fileData != null) {
      File fileTemp = new File(fileData, ".temp");
      if (!fileTemp.exists()) {
        fileTemp.mkdirs();
      }

      return fileTemp;
    }

    return null;
  }
}
