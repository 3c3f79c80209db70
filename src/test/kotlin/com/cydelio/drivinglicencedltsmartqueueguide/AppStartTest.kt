/*
 * Robolectric test of app start. The application must be MusicApp, with the ads SDK initialised,
 * both ad unit ids copied from string resources into DataManager, and the push service set up with
 * ONESIGNAL_APP_ID. The test then launches the package's launcher intent, advances the main looper
 * 1.5 seconds so the splash's delayed step runs, and expects AppListActivity to open with four
 * rows while the splash finishes.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.Manifest
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.cydelio.music_player.constants.DataManager
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: MusicApp starts, then the launcher activity leads to the app list.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsTheAppAndReachesTheAppList() {
        // The cast fails the test unless the manifest's application class is MusicApp.
        val app = RuntimeEnvironment.getApplication() as MusicApp
        assertTrue(MobileAds.isInitialized())
        assertEquals(app.getString(R.string.admob_id_banner), DataManager.ADMOB_ID_BANNER)
        assertEquals(app.getString(R.string.admob_id_interstitial), DataManager.ADMOB_ID_INTERSTITIAL)
        assertEquals(ONESIGNAL_APP_ID, OneSignal.getAppId())
        println("MusicApp started: banner id ${DataManager.ADMOB_ID_BANNER}, push app id ${OneSignal.getAppId()}")

        // Granting the storage permission first lets the splash go on without showing a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The !! fails the test at once if no launcher activity is declared.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        println("Launcher: ${splash.javaClass.simpleName}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(AppListActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val appList = Robolectric.buildActivity(AppListActivity::class.java, next).setup().get()
        val rows = appList.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount
        println("${appList.javaClass.simpleName}: $rows suggested apps")
        assertEquals(4, rows)
    }
}
