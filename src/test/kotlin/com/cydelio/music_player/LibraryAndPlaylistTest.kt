/*
 * Robolectric tests of the library and playlist side of the player. They cover the track row's
 * menu setting the bundled sound as ringtone and notification sound, and playlists made, renamed,
 * filled and deleted through TotalDataManager and the activity's dialog, then read back from disk
 * by a new manager. They also cover JSON round trips of tracks and playlists, and the MediaStore
 * library being read, sorted and searched. Each test gets a new TotalDataManager and a
 * MainPlayerActivity on the first bundled group. Playlist saves run on DBExecutorSupplier's
 * background pool, so reads from disk wait on awaitSaved, and MediaProvider answers MediaStore
 * queries with whatever rows a test put in its shared list.
 */
package com.cydelio.music_player

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupMenu
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cydelio.music_player.dataMng.JsonParsingUtils
import com.cydelio.music_player.dataMng.TotalDataManager
import com.cydelio.music_player.executor.DBExecutorSupplier
import com.cydelio.music_player.fragment.FragmentHome
import com.cydelio.music_player.`object`.PlaylistObject
import com.cydelio.music_player.`object`.TrackObject
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class LibraryAndPlaylistTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainPlayerActivity

    /** The device's MediaStore music table: its rows are handed in by each test. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Fails the test unless only music is asked for. Projection, arguments and sort order are
         * ignored, so rows come back in the order they were added, and the sorting checked in
         * libraryIsReadSortedAndSearched must be done by the reader. Each row must give its seven
         * values in the column order built here: id, artist, title, album, duration, data path,
         * date modified.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            assertEquals("is_music = 1", selection)
            return MatrixCursor(arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED)).apply { rows.forEach { addRow(it) } }
        }
        /**
         * Nothing can be written here: these return null or 0 and change no rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Lives in the companion, so it is shared by every instance and kept between tests; a
             * test must clear it before adding its own rows.
             */
            val rows = mutableListOf<Array<Any?>>()
        }
    }

    @Before
    fun setUp() {
        // Set before the manager or activity is built, so code that checks the storage state sees
        // it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Drops the singleton's state from an earlier test; getInstance after onDestroy gives a
        // manager that starts over, which the read-back below also relies on.
        TotalDataManager.getInstance().onDestroy()
        activity = startPlayer(app, registerBundledSounds(app)[0])
    }

    /**
     * A track with only id, title and artist chosen: created date at epoch 0, duration 1000, and
     * empty strings and false for the rest.
     */
    private fun track(id: Long, title: String, artist: String = "") = TrackObject(id, title, Date(0), 1000, artist, "", "", false, "")

    /**
     * Drains the background pool, where saves run, and then idles the main looper for anything
     * those tasks posted; reading files before both could see an older state.
     */
    private fun awaitSaved() {
        drain(DBExecutorSupplier.getInstance().forBackgroundTasks())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rowMenuSetsTheTrackAsRingtoneOrNotificationSound() {
        val list = activity.findViewById<ListView>(R.id.list_tracks)
        // getView builds a row without laying out the list; its menu button opens a popup for that
        // row's track, the first bundled sound.
        val row = list.adapter.getView(0, null, list)
        // The raw resource URI of relax_morning, built from its resource id the same way
        // registerBundledSounds keys the media shadows.
        val expected = Uri.parse("android.resource://${app.packageName}/${app.resources.getIdentifier("relax_morning", "raw", app.packageName)}")
        for ((item, type) in listOf(R.id.action_ringtone to RingtoneManager.TYPE_RINGTONE, R.id.action_notification to RingtoneManager.TYPE_NOTIFICATION)) {
            // Clicked again on each pass because each popup handles one item.
            row.findViewById<android.view.View>(R.id.img_menu).performClick()
            val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            // Calls the popup's item listener directly with the chosen item, as a tap on it would.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            // The system default for that type must now point at the track, and the toast must
            // name it.
            assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(app, type))
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Morning Light"))
        }
    }

    @Test
    fun playlistsAreCreatedChangedAndReadBack() {
        val data = TotalDataManager.getInstance()
        // Loads saved tracks and playlists before any change; the check after the empty name
        // expects this to leave no playlists.
        data.readSavedTrack()
        data.readPlaylistCached()

        // Through the activity's dialog: an empty name saves nothing
        activity.createDialogPlaylist(false, null, null)
        var dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // With the name left empty, the positive button only shows the error toast and adds
        // nothing.
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(app.getString(R.string.info_playlistname_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, data.listPlaylistObjects.size)
        activity.createDialogPlaylist(false, null, null)
        dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        (dialog.customView as EditText).setText("Morning")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // single() proves the named dialog added exactly one playlist.
        val morning = data.listPlaylistObjects.single()
        assertEquals("Morning", morning.name)
        activity.createDialogPlaylist(false, null, null)
        dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        (dialog.customView as EditText).setText("Night")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // New playlists are appended, so the latest is last.
        val night = data.listPlaylistObjects.last()
        // true with an existing playlist edits it: Morning is renamed Mornings in place, as the
        // toast and the read-back below show.
        activity.createDialogPlaylist(true, morning, null)
        dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        (dialog.customView as EditText).setText("Mornings")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()

        val evening = PlaylistObject(7, "Evening")
        // Added directly with chosen ids, bypassing the dialog, so removal by id can use 9.
        data.addPlaylistObject(app, evening)
        val scratch = PlaylistObject(9, "Scratch")
        data.addPlaylistObject(app, scratch)
        val a = track(1, "Alpha")
        val b = track(2, "Beta")
        val c = track(3, "Gamma")
        data.addTrackToPlaylist(activity, a, morning, true, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.info_add_playlist, "Alpha", "Mornings"), ShadowToast.getTextOfLatestToast())
        // Adding the same track again is refused with a different toast, so Morning keeps one
        // Alpha.
        data.addTrackToPlaylist(activity, a, morning, true, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.info_song_already_playlist), ShadowToast.getTextOfLatestToast())
        data.addTrackToPlaylist(activity, b, morning, false, null)
        data.addTrackToPlaylist(activity, a, evening, false, null)
        data.addTrackToPlaylist(activity, c, evening, false, null)
        // Index 1 is Beta, since the repeated Alpha was not added; Morning is left with only
        // Alpha.
        data.removeTrackToPlaylist(activity, morning.listTrackObjects[1], morning, null)
        // Deleting Evening keeps Alpha, which Morning still holds, and drops Gamma
        data.removePlaylistObject(app, evening)
        // Removes by id: Scratch (9) and then Night, leaving Mornings as the only playlist.
        data.removePlaylistObject(app, 9)
        data.removePlaylistObject(app, night.id)
        awaitSaved()

        // A new manager only sees what the saves wrote to disk.
        TotalDataManager.getInstance().onDestroy()
        val fresh = TotalDataManager.getInstance()
        fresh.readSavedTrack()
        fresh.readPlaylistCached()
        // Saved tracks hold only tracks a playlist still uses: Beta was removed from Mornings and
        // Gamma went with Evening.
        assertEquals(listOf("Alpha"), fresh.listSavedTrackObjects.map { it.title })
        val readBack = fresh.listPlaylistObjects.single()
        assertEquals("Mornings", readBack.name)
        // Both the stored ids and the resolved track objects come back.
        assertEquals(listOf(1L), readBack.listTrackIds)
        assertEquals(listOf("Alpha"), readBack.listTrackObjects.map { it.title })
        assertTrue(File(fresh.directoryTemp, "list_playlists.dat").isFile)

        // A save still queued when the data is let go keeps what the files hold
        val pool = DBExecutorSupplier.getInstance().forBackgroundTasks()
        val gate = CountDownLatch(1)
        // Holds every thread the pool can have, so the save started by the next add can only wait
        // in the queue. It runs after onDestroy, once gate opens and awaitSaved drains the pool.
        repeat(pool.maximumPoolSize) { pool.execute { gate.await() } }
        fresh.addPlaylistObject(app, PlaylistObject(11, "Late"))
        fresh.onDestroy()
        gate.countDown()
        awaitSaved()
        val again = TotalDataManager.getInstance()
        again.readSavedTrack()
        again.readPlaylistCached()
        // Only the first playlist is checked: Mornings must still be there after the late save
        // ran.
        assertEquals("Mornings", again.listPlaylistObjects.first().name)
    }

    @Test
    fun playlistAndTrackJsonRoundTrip() {
        val t = TrackObject(5, "Song", Date(1234), 4000, "Artist", "Album", "/music/song.mp3", true, "la la")
        // Wraps the track's JSON in an array, the form parsingListSavingTrackObject reads, and
        // expects exactly one track back.
        val back = JsonParsingUtils.parsingListSavingTrackObject(JSONArray().put(t.toJsonObject()).toString())!!.single()
        // Comparing the JSON text checks every field the object writes, not just equals.
        assertEquals(t.toJsonObject().toString(), back.toJsonObject().toString())
        // The created date comes back with its milliseconds, 1234.
        assertEquals(Date(1234), back.createdDate)
        val p = PlaylistObject(8, "Mix").apply { addTrackObject(t, true) }
        val pBack = JsonParsingUtils.parsingPlaylistObject(JSONArray().put(p.toJson()).toString())!!.single()
        assertEquals(p.toJson().toString(), pBack.toJson().toString())
        // Null input and text that is not JSON give null rather than throwing.
        assertNull(JsonParsingUtils.parsingPlaylistObject(null))
        assertNull(JsonParsingUtils.parsingListSavingTrackObject("not json"))
    }

    @Test
    fun libraryIsReadSortedAndSearched() {
        val dir = File(app.cacheDir, "music").apply { mkdirs() }
        // Writes a one-character file and returns its absolute path, so the row points at a file
        // that exists.
        fun file(name: String) = File(dir, name).apply { writeText("x") }.absolutePath
        MediaProvider.rows.clear()
        // Dates are in seconds here: 1_700_000_000 is expected back as Date(1_700_000_000_000),
        // times 1000.
        MediaProvider.rows += arrayOf<Any?>(1, "Zed", "banana", "A", 1000, file("b.mp3"), 1_700_000_000)
        MediaProvider.rows += arrayOf<Any?>(2, "Amy", "Apple", "A", 2000, file("a.mp3"), 1_700_000_000)
        // gone.mp3 is never written, so this row must be dropped: the titles below have no Gone.
        MediaProvider.rows += arrayOf<Any?>(3, "Amy", "Gone", "A", 3000, File(dir, "gone.mp3").absolutePath, 1_700_000_000)
        // A null artist must be read without failing and still allow title search.
        MediaProvider.rows += arrayOf<Any?>(4, null, "Cello", "A", 4000, file("c.mp3"), 1_700_000_000)
        // Registers the provider under MediaStore's authority, so content resolver queries on
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)

        val data = TotalDataManager.getInstance()
        data.readLibraryTrack(app)
        // Sorted by title ignoring case: a plain string sort would put Cello before banana, since
        // uppercase letters come first.
        assertEquals(listOf("Apple", "banana", "Cello"), data.listLibraryTrackObjects.map { it.title })
        assertEquals(Date(1_700_000_000_000), data.listLibraryTrackObjects[0].createdDate)
        // Search ignores case and matches the artist too. amy finds Apple by Amy, and Gone is not
        // found since it was never read.
        assertEquals(listOf("banana"), data.searchTrackObjects("BAN").map { it.title })
        assertEquals(listOf("Apple"), data.searchTrackObjects("amy").map { it.title })
        assertEquals(listOf("Cello"), data.searchTrackObjects("cel").map { it.title })

        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<FragmentHome>().single()
        val list = activity.findViewById<ListView>(R.id.list_tracks)
        // The fragment filters the activity's list_tracks: zed, banana's artist, leaves one row
        // once the main looper runs.
        fragment.startGetData("zed")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter.count)
        fragment.startGetData("")
        // No idle here: an empty query must empty the list at once.
        assertEquals(0, list.adapter.count)
    }
}
