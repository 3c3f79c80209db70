/*
 * Robolectric tests of MainPlayerActivity's screen for the first bundled group. They cover its
 * track list, the full and mini player views and their buttons, the seek slider, shuffle and
 * repeat, back and up, the rating dialog and the time-ago text. Before each test the playing data
 * is reset, the activity is started on that group and its first row is tapped, which opens the
 * player on Morning Light and starts MusicService with PLAY. The service itself is not created
 * here. Tests read the start intents the activity sent from the shadow application, and drive the
 * views by sending ACTION_BROADCAST_PLAYER broadcasts that carry the action and pos extras.
 */
package com.cydelio.music_player

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.cydelio.music_player.dataMng.MusicDataMng
import com.cydelio.music_player.setting.SettingManager
import com.cydelio.music_player.view.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainPlayerActivity

    @Before
    fun openRelaxGroupAndPlayItsFirstTrack() {
        MusicDataMng.getInstance().onDestroy()
        activity = startPlayer(app, registerBundledSounds(app)[0])
        val list = activity.findViewById<ListView>(R.id.list_tracks)
        // The tap starts playback and opens the full player, which most tests below begin from.
        list.adapter.getView(0, null, list).performClick()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Takes the oldest start intent not yet read, so calls must follow the clicks in order; the
     * action prefix is removed.
     */
    private fun nextServiceAction() = shadowOf(app).nextStartedService.action!!.removePrefix("com.cydelio.music_player.action.")
    /**
     * The drawable resource the image was set from.
     */
    private fun imageRes(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    private fun broadcast(action: String, pos: Int = -1) {
        val intent = Intent("com.cydelio.music_player.action.ACTION_BROADCAST_PLAYER")
            .putExtra("action", "com.cydelio.music_player.action.$action")
        if (pos != -1) intent.putExtra("pos", pos)
        app.sendBroadcast(intent)
        // The receiver runs on the main looper, so it is idled before the views are checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsTheGroupAndPlaysTheTappedTrack() {
        assertEquals("Relax", activity.supportActionBar!!.title.toString())
        val list = activity.findViewById<ListView>(R.id.list_tracks)
        assertEquals(3, list.adapter.count)
        // Row 1's sound lasts 181000 ms: 181 s is 3 minutes and 1 second.
        assertEquals("03:01", list.adapter.getView(1, null, list).findViewById<TextView>(R.id.tv_duration).text.toString())

        assertEquals("PLAY", nextServiceAction())
        assertEquals("Morning Light", MusicDataMng.getInstance().currentTrackObject.title)
        assertTrue(visible(R.id.layout_listen_music))
        assertEquals("Morning Light", text(R.id.tv_song))
        assertEquals("Morning Light", text(R.id.tv_small_song))
        // 180000 ms reads 03:00.
        assertEquals("03:00", text(R.id.tv_duration))
        assertEquals(app.getString(R.string.title_just_now), text(R.id.tv_time))
        assertTrue(activity.findViewById<ImageView>(R.id.img_track).drawable != null)
        assertTrue(visible(R.id.llLyric))
        // The first track has a lyric, shown in its panel.
        assertTrue(text(R.id.tvLyric).startsWith("Slow light"))

        list.adapter.getView(1, null, list).performClick()
        assertEquals("PLAY", nextServiceAction())
        // The second track has none, so the panel is hidden.
        assertFalse(visible(R.id.llLyric))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun miniPlayerSitsBelowTheListAndTheFullPlayerAtPhoneSize() {
        // Top edge in window coordinates.
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        val mini = activity.findViewById<View>(R.id.layout_child_listen)
        // First the full player, then after close the list behind it; each must end at or above
        // the mini player's top.
        for (shown in listOf(R.id.layout_listen_music, R.id.list_tracks)) {
            shadowOf(Looper.getMainLooper()).idle()
            val view = activity.findViewById<View>(shown)
            assertTrue(view.height > 0)
            assertTrue(top(view) + view.height <= top(mini))
            click(R.id.btn_close)
        }
    }

    @Test
    fun controlsSendTheirCommandsAndKeepShuffleAndRepeat() {
        // Drops the PLAY from setUp so the next read is this click's.
        shadowOf(app).clearStartedServices()
        click(R.id.btn_play)
        assertEquals("TOGGLE_PLAYBACK", nextServiceAction())
        click(R.id.btn_small_play)
        assertEquals("TOGGLE_PLAYBACK", nextServiceAction())
        click(R.id.btn_next)
        assertEquals("NEXT", nextServiceAction())
        click(R.id.btn_small_next)
        assertEquals("NEXT", nextServiceAction())
        click(R.id.btn_prev)
        assertEquals("PREVIOUS", nextServiceAction())

        val seek = activity.findViewById<SliderView>(R.id.seekBar1)
        // 200 px wide, so x = 50 is a quarter of the way; a quarter of the 180000 ms track is the
        // 45000 ms seek checked below.
        seek.layout(0, 0, 200, 20)
        val now = SystemClock.uptimeMillis()
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50f, 10f, 0))
        val seekIntent = shadowOf(app).nextStartedService
        assertEquals("com.cydelio.music_player.action.ACTION_SEEK", seekIntent.action)
        assertEquals(45000, seekIntent.getIntExtra("pos", -1))

        // The check boxes store shuffle and repeat in the settings at once; a second click turns
        // shuffle off.
        click(R.id.cb_shuffle)
        click(R.id.cb_repeat)
        assertTrue(SettingManager.getShuffle(app))
        assertTrue(SettingManager.getRepeat(app))
        click(R.id.cb_shuffle)
        assertFalse(SettingManager.getShuffle(app))

        // Close hides the full player and leaves the mini player; the mini close also sends STOP
        // to the service.
        click(R.id.btn_close)
        assertFalse(visible(R.id.layout_listen_music))
        assertTrue(visible(R.id.layout_child_listen))
        click(R.id.btn_small_close)
        assertEquals("STOP", nextServiceAction())
        assertFalse(visible(R.id.layout_child_listen))
    }

    @Test
    fun followsTheServiceBroadcasts() {
        broadcast("PLAY")
        assertEquals(R.drawable.ic_pause, imageRes(R.id.btn_play))
        // 90000 ms reads 01:30 and puts the slider at 50, half of the 180000 ms track on a 0 to
        // 100 scale.
        broadcast("UPDATE_POS", 90000)
        assertEquals("01:30", text(R.id.tv_current_time))
        assertEquals(50, activity.findViewById<SliderView>(R.id.seekBar1).value)
        broadcast("PAUSE")
        assertEquals(R.drawable.ic_play, imageRes(R.id.btn_play))
        // After a pause the mini player stays visible; only STOP hides both players.
        assertTrue(visible(R.id.layout_child_listen))
        broadcast("STOP")
        assertFalse(visible(R.id.layout_child_listen))
        assertFalse(visible(R.id.layout_listen_music))
    }

    @Test
    fun backAndUpCloseTheFullPlayerFirstThenTwoBacksLeave() {
        // Back is taken by the activity while the full player is open and only closes it; up does
        // the same.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(visible(R.id.layout_listen_music))
        click(R.id.layout_child_listen)
        assertTrue(visible(R.id.layout_listen_music))
        assertTrue(activity.onSupportNavigateUp())
        assertFalse(visible(R.id.layout_listen_music))
        assertFalse(activity.isFinishing)

        // With no player open, the first back only warns with a toast and the second finishes the
        // activity.
        activity.onBackPressed()
        assertEquals(app.getString(R.string.info_press_back_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // No player was created, so the playing data is released
        assertFalse(MusicDataMng.getInstance().isInitDone)
    }

    @Test
    fun ratingDialogMailsLowChoicesAndOpensTheStoreForHighOnes() {
        click(R.id.tvMoreApp)
        // More App only shows a toast with that text.
        assertEquals("More App", ShadowToast.getTextOfLatestToast())
        click(R.id.tvRating)
        val view = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!
        // The three low choices each open a chooser around a SENDTO intent.
        for (low in listOf(R.id.insufficient, R.id.fair, R.id.satisfactory)) {
            view.findViewById<View>(low).performClick()
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        }
        // The two high choices open the store page for this package; exellent is the layout's id
        // as written.
        for (high in listOf(R.id.good, R.id.exellent)) {
            view.findViewById<View>(high).performClick()
            assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun timeAgoBands() {
        // Counts are whole units rounded down: 600 s reads 10 minutes, 10800 s 3 hours, and
        // 1500000 s, about 2.48 weeks, reads 2 weeks. A count of one uses words instead, so 90 s
        // reads A minute ago.
        val cases = mapOf(
            3L to "Just now", 30L to "30 seconds ago", 90L to "A minute ago", 600L to "10 minutes ago",
            4000L to "An hour ago", 10800L to "3 hours ago", 100000L to "Yesterday", 259200L to "3 days ago",
            700000L to "Last week", 1500000L to "2 weeks ago", 3000000L to "Last month",
            10000000L to "3 months ago", 40000000L to "Last year", 100000000L to "3 years ago"
        )
        for ((second, expected) in cases) {
            assertEquals(expected, MainPlayerActivity.getStringTimeAgo(app, second))
        }
    }
}
