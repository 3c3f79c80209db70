/*
 * Binds the home fragment, whose whole layout is a single RecyclerView; the cast throws if the
 * root is anything else.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Binding of layout/fragment_home (hand-written, see LayoutBinding). */
class FragmentHomeBinding(root: View) : LayoutBinding(root) {
    val recycleView: RecyclerView = root as RecyclerView
}
