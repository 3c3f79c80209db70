/*
 * Holds the app-list screen's next button and list, each found once when the binding is built. A
 * missing id throws at that point, because the fields are non-null.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.cydelio.drivinglicencedltsmartqueueguide.R

/** Binding of layout/activity_app_list (hand-written, see LayoutBinding). */
class ActivityAppListBinding(root: View) : LayoutBinding(root) {
    val btnNext: MaterialButton = root.findViewById(R.id.btn_next)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
}
