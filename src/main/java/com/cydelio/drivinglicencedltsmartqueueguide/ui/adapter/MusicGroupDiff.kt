/*
 * Tells ListAdapter how to diff the mixed list. Music groups count as the same item when their
 * name and image name match, and as unchanged only when they are fully equal. Other items match by
 * equality and are always reported as changed.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import com.cydelio.music_player.`object`.MusicGroup

object MusicGroupDiff : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (oldItem is MusicGroup && newItem is MusicGroup) {
            oldItem.name == newItem.name && oldItem.imageName == newItem.imageName
        } else {
            oldItem == newItem
        }
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (oldItem is MusicGroup && newItem is MusicGroup) {
            oldItem == newItem
        } else {
            false
        }
    }
}
