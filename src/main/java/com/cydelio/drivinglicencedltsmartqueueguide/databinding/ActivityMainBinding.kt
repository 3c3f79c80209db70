/*
 * Binds the main screen, whose root view must itself be the drawer layout, plus its navigation
 * view. The included app bar gets a binding of its own, so its toolbar is reached as
 * appBarMain.toolbar.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.databinding

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.cydelio.drivinglicencedltsmartqueueguide.R

/** Binding of layout/activity_main (hand-written, see LayoutBinding). */
class ActivityMainBinding(root: View) : LayoutBinding(root) {
    /**
     * The cast throws at construction if the layout's root is any other view type.
     */
    val drawerLayout: DrawerLayout = root as DrawerLayout
    val navView: NavigationView = root.findViewById(R.id.nav_view)
    val appBarMain = AppBarMainBinding(root.findViewById(R.id.app_bar_main))
}

/** Binding of the included layout/app_bar_main. */
class AppBarMainBinding(root: View) : LayoutBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
}
