/*
 * Robolectric tests of the first-run screens in order. SplashActivity asks for storage permission,
 * AppListActivity suggests four apps, and RatingActivity offers a rating link and three
 * suggestions before going on to MainActivity. Permission answers are delivered by calling
 * onRequestPermissionsResult with request code 1001 directly. idle advances the main looper's
 * clock so delayed hand-offs run, and laidOut gives a RecyclerView a fixed 1080x1920 layout so
 * view holders exist to find.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.ads.AdView
import com.google.android.material.imageview.ShapeableImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * With the default 0 only tasks already due run. A positive value also runs tasks scheduled
     * within that time.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun RecyclerView.laidOut(): RecyclerView {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return this
    }

    @Test
    fun splashRequestsThePermissionAndGoesOnWhenGranted() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The shadow records the request without answering it, so the test answers it by hand
        // below.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(splash).nextStartedActivity // the system's permission screen
        idle(1500)
        // With no answer yet, nothing further starts even after 1.5 seconds.
        assertNull(shadowOf(splash).nextStartedActivity)

        // Robolectric does not answer permission requests itself, so a granted result is delivered
        // here.
        splash.onRequestPermissionsResult(1001, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle(1500)
        assertEquals(AppListActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashClosesWithAToastWhenDeniedOrInterrupted() {
        // The platform gives an empty result when a request is interrupted. A denial and an empty
        // result must both end with a toast, the splash finishing, and no next screen.
        for (result in listOf(intArrayOf(PackageManager.PERMISSION_DENIED), intArrayOf())) {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            shadowOf(splash).nextStartedActivity // the system's permission screen
            splash.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), result)
            idle(1500)
            assertEquals(app.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast())
            assertTrue(splash.isFinishing)
            assertNull(shadowOf(splash).nextStartedActivity)
        }
    }

    @Test
    fun splashRationaleDialogGrantsOrCancels() {
        // When a rationale is due, the splash shows a MaterialDialog before asking, so nothing has
        // been requested yet.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(shadowOf(splash).lastRequestedPermission)
        var dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The positive action makes the actual request and keeps the splash open.
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])
        assertFalse(splash.isFinishing)

        // A second splash, built while the rationale flag is still set, shows a fresh dialog to
        // decline.
        val other = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The negative action finishes the splash without ever making a request.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).lastRequestedPermission)
    }

    @Test
    fun appListShowsTheAppsAndOpensTheirStorePages() {
        val activity = Robolectric.buildActivity(AppListActivity::class.java, AppListActivity.newIntent(app)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view).laidOut()
        assertEquals(4, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Pocket Radio", row.findViewById<android.widget.TextView>(R.id.tv_name).text.toString())
        // The icon must have been loaded into the row.
        assertNotNull(row.findViewById<ShapeableImageView>(R.id.iv_app).drawable)

        // The first attempt uses the market scheme with the app's package.
        row.findViewById<android.view.View>(R.id.btn_download).performClick()
        assertEquals("market://details?id=com.cydelio.pocketradio", shadowOf(activity).nextStartedActivity.dataString)

        // Nothing handles market: here, so the web store page opens instead
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cydelio.pocketradio"))
        // A browser-like handler is registered so the web intent resolves and is started rather
        // than rejected.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        row.findViewById<android.view.View>(R.id.btn_download).performClick()
        assertEquals(web.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun appListNextOpensRatingOrOnlyClosesFromTheDrawer() {
        val first = Robolectric.buildActivity(AppListActivity::class.java, AppListActivity.newIntent(app)).setup().get()
        // Started without the from-main flag, the next button leads on to RatingActivity.
        first.findViewById<android.view.View>(R.id.btn_next).performClick()
        assertEquals(RatingActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // newIntent with true marks the list as opened from the main screen, so next then only
        // finishes.
        val fromMain = Robolectric.buildActivity(AppListActivity::class.java, AppListActivity.newIntent(app, true)).setup().get()
        fromMain.findViewById<android.view.View>(R.id.btn_next).performClick()
        assertNull(shadowOf(fromMain).nextStartedActivity)
        assertTrue(fromMain.isFinishing)
    }

    @Test
    fun ratingScreenRatesSuggestsAndGoesOnAfterTheInterstitial() {
        val activity = Robolectric.buildActivity(RatingActivity::class.java, RatingActivity.newIntent(app)).setup().get()
        assertNotNull(activity.findViewById<AdView>(R.id.ad_view))
        activity.findViewById<android.view.View>(R.id.btn_rating).performClick()
        // The rating button links to this app's own store page.
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)

        val list = activity.findViewById<RecyclerView>(R.id.recycle_view).laidOut()
        // Three suggestions are shown, drawn from the same four apps that the list screen offers.
        assertEquals(3, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(2)!!.itemView
        val name = row.findViewById<android.widget.TextView>(R.id.tv_name).text.toString()
        row.findViewById<android.view.View>(R.id.btn_download).performClick()
        val pkg = shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("id")
        // The row's name is paired with the id in its store link, so whichever three apps appear,
        // each name and package must belong together.
        assertTrue(listOf("Pocket Radio" to "com.cydelio.pocketradio", "Podcast Shelf" to "com.cydelio.podcastshelf",
            "Piano Lessons" to "com.cydelio.pianolessons", "Karaoke Night" to "com.cydelio.karaokenight")
            .contains(name to pkg))

        activity.findViewById<android.view.View>(R.id.btn_next).performClick()
        // The next button opens MainActivity and finishes the rating screen.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
