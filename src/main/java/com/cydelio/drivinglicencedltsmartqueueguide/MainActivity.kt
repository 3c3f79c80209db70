/*
 * Hosts the navigation graph behind a toolbar and a side drawer, but handles drawer clicks itself
 * with two actions: opening AppListActivity with its from-main flag and sharing a store link as
 * text. Both actions run through showInterstitial, and the drawer closes after any click.
 * Finishing is gated by a confirm dialog; only on Yes is MusicService stopped and the activity
 * really finished.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.DataBindingActivity
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivityMainBinding
import com.cydelio.music_player.playerservice.MusicService

class MainActivity : DataBindingActivity<ActivityMainBinding>() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun layoutId() = R.layout.activity_main

    override fun getToolBar(): Toolbar? {
        return viewBinding.appBarMain.toolbar
    }

    override fun start() {

        val drawerLayout: DrawerLayout = viewBinding.drawerLayout
        val navView: NavigationView = viewBinding.navView
        val navController: NavController = findNavController(R.id.nav_host_fragment_content_main)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_home, R.id.nav_app_suggestion
            )
        ).setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()
        // The two ids above are top-level, so on those screens the toolbar shows the drawer toggle
        // instead of an Up arrow.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        // This replaces the listener that setupWithNavController installed on the line above, so
        // drawer clicks no longer navigate the graph; an id not matched below does nothing except
        // close the drawer.
        navView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_app_suggestion -> {
                    showInterstitial {
                        startActivity(AppListActivity.newIntent(this, true))
                    }
                }
                // The item with the home id sends the store link as plain text with ACTION_SEND
                // rather than navigating home.
                R.id.nav_home -> {
                    showInterstitial {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "โหลดแอพได้ที่: https://play.google.com/store/apps/details?id=com.cydelio.drivinglicencedltsmartqueueguide"
                        )
                        shareIntent.type = "text/plain"
                        startActivity(shareIntent)
                    }
                }
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            // Returning true marks the clicked item as selected in the drawer.
            true
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // The nav controller first tries to open the drawer or pop the back stack; only when that
        // reports nothing done does the default Up handling run.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * Every finish() call goes through the dialog first; the activity stays open if the user
     * cancels or dismisses it.
     */
    override fun finish() {
        showConfirmExitDialog {
            val i = Intent()
            i.setClass(this@MainActivity, MusicService::class.java)
            stopService(i)
            // super.finish() bypasses this override, so confirming does not show the dialog again.
            super.finish()
        }
    }

    private fun showConfirmExitDialog(callback: () -> Unit) {
        MaterialAlertDialogBuilder(this@MainActivity)
            .setTitle(getString(R.string.dialog_confirm_exit_title))
            .setMessage(getString(R.string.dialog_confirm_exit_message))
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
            }
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                callback.invoke()
            }
            .show()
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}
