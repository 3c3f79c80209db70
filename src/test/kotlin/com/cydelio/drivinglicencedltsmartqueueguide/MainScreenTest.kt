/*
 * Robolectric tests of MainActivity, each on a fresh instance from startMain. They cover the
 * navigation drawer, the confirmation shown on leaving, and the home grid of music groups with
 * banner ads. startMain runs setup and then drains the main looper so that posted work has run
 * before any assertion. Started intents are read back from the shadow's queue with
 * nextStartedActivity, one per call, in the order they started.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelio.drivinglicencedltsmartqueueguide.ui.adapter.MusicGroupAdapter
import com.cydelio.music_player.MainPlayerActivity
import com.cydelio.music_player.`object`.MusicGroup
import com.cydelio.music_player.playerservice.MusicService
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun drawerSharesTheAppAndOpensSuggestions() {
        val activity = startMain()
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar!!.title.toString())
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)

        // The drawer is opened first so the test can later see a menu action close it.
        drawer.openDrawer(Gravity.START)
        nav.menu.performIdentifierAction(R.id.nav_app_suggestion, 0)
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(AppListActivity::class.java.name, list.component!!.className)
        // This extra marks the list as opened from the main screen. OnboardingTest shows that its
        // next button then only closes.
        assertTrue(list.getBooleanExtra("EXTRA_IS_FROM_MAIN", false))

        // The nav_home item is expected to start a plain-text share whose text ends with this
        // app's store link, not to open a screen.
        nav.menu.performIdentifierAction(R.id.nav_home, 0)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith("https://play.google.com/store/apps/details?id=com.cydelio.drivinglicencedltsmartqueueguide"))
        // Closing the drawer goes through the looper, so the looper is idled before checking that
        // the drawer is shut.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
    }

    @Test
    fun leavingAsksFirstAndYesStopsTheMusicService() {
        val activity = startMain()
        // finish does not end the activity at once; it brings up an AlertDialog first.
        activity.finish()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        activity.finish()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button finishes the activity and stops MusicService. nextStoppedService
        // reads the stop request that Robolectric recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(MusicService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun homeGridShowsGroupsWithABannerAndOpensTheTappedGroup() {
        val activity = startMain()
        val grid = activity.findViewById<RecyclerView>(R.id.recycle_view)
        // A fixed 1080x4000 layout makes view holders exist for the tap below.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 4000)
        val adapter = grid.adapter as MusicGroupAdapter
        // The five groups of music_app.json, with banners at 0 and 5, each loaded in turn
        assertEquals(7, adapter.itemCount)
        for (banner in listOf(0, 5)) {
            // Only a non-null adListener is checked, not whether an ad arrived.
            assertTrue((adapter.currentList[banner] as AdView).adListener != null)
        }
        // Groups must keep their order from the JSON, with the banners skipped.
        assertEquals(listOf("Relax", "Focus", "Party", "Chill", "Walk"),
            adapter.currentList.filterIsInstance<MusicGroup>().map { it.name })

        // Position 2 is the second group, because position 0 is a banner, so the tap opens Focus.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(MainPlayerActivity::class.java.name, player.component!!.className)
        assertEquals("Focus", player.getParcelableExtra<MusicGroup>("MUSIC_GROUP")!!.name)
    }

    @Test
    fun bannersTakeEveryFifthPlaceAndSpanBothColumns() {
        val activity = startMain()
        val grid = activity.findViewById<RecyclerView>(R.id.recycle_view)
        val adapter = grid.adapter as MusicGroupAdapter
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        // The view type is 1 at positions 0, 5 and 10 and 0 elsewhere. The check runs over 12
        // positions, past the seven items, so the type depends only on the position.
        assertEquals((0..11).map { if (it % 5 == 0) 1 else 0 }, (0..11).map { adapter.getItemViewType(it) })
        // Banners span both columns of the two-column grid, and groups take one.
        assertEquals(2, spans.getSpanSize(0))
        assertEquals(1, spans.getSpanSize(1))
        // Reading view types and spans must not start any activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
