/*
 * Holds the rating screen's banner ad, its rating and next buttons, and its list, each found by id
 * once when the binding is built.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.cydelio.drivinglicencedltsmartqueueguide.R

/** Binding of layout/activity_rating (hand-written, see LayoutBinding). */
class ActivityRatingBinding(root: View) : LayoutBinding(root) {
    val adView: AdView = root.findViewById(R.id.ad_view)
    val btnRating: MaterialButton = root.findViewById(R.id.btn_rating)
    val btnNext: MaterialButton = root.findViewById(R.id.btn_next)
    /**
     * The list's id here is recycle_view, not the recycler_view used on the app-list screen.
     */
    val recycleView: RecyclerView = root.findViewById(R.id.recycle_view)
}
