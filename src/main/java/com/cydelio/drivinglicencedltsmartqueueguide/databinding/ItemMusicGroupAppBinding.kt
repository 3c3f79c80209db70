/*
 * Binds one music-group row. Setting data only marks the binding dirty. executeBindings then
 * copies the group's name into tvName and clears the mark.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.cydelio.drivinglicencedltsmartqueueguide.R
import com.cydelio.music_player.`object`.MusicGroup

/** Binding of layout/item_music_group_app (hand-written, see LayoutBinding): its variable is data. */
class ItemMusicGroupAppBinding(root: View) : LayoutBinding(root) {
    val ivApp: ImageView = root.findViewById(R.id.iv_app)
    val tvName: TextView = root.findViewById(R.id.tv_name)
    private var dirty = false

    var data: MusicGroup? = null
        set(value) {
            field = value
            // The mark makes hasPendingBindings report true, so a pending execute knows it has
            // work to do.
            dirty = true
        }

    override fun hasPendingBindings() = dirty

    override fun executeBindings() {
        dirty = false
        // A null data, or a group without a name, empties the text.
        tvName.text = data?.name
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemMusicGroupAppBinding =
            DataBindingUtil.inflate(inflater, R.layout.item_music_group_app, parent, attachToParent)
    }
}
