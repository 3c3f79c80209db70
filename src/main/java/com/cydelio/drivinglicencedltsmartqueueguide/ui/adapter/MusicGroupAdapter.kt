/*
 * Shows a RecyclerView list that mixes music groups and banner AdViews, with the row type chosen
 * from the position alone. onCreateViewHolder inflates either a data-bound group row or an ad
 * card. onBindViewHolder casts each item to match its holder, binds group rows with a click
 * callback and moves the AdView into the card. MusicGroupDiff compares both kinds of item when a
 * new list is submitted.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.google.android.gms.ads.AdView
import com.cydelio.drivinglicencedltsmartqueueguide.R
import com.cydelio.drivinglicencedltsmartqueueguide.common.toDrawable
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ItemMusicGroupAppBinding
import com.cydelio.drivinglicencedltsmartqueueguide.ui.home.HomeFragment
import com.cydelio.music_player.`object`.MusicGroup

class MusicGroupAdapter(
    private val onItemClick: (MusicGroup) -> Unit
) :
    ListAdapter<Any, ViewHolder>(MusicGroupDiff) {

    companion object {
        const val MENU_ITEM_VIEW_TYPE = 0
        const val BANNER_AD_VIEW_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        if (viewType == MENU_ITEM_VIEW_TYPE) {
            val binding = ItemMusicGroupAppBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            MusicGroupViewHolder(binding)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ads_view, parent, false)
            AdsViewViewHolder(view)
        }

    /**
     * The submitted list must hold an AdView at every position that getItemViewType marks as an ad
     * and a MusicGroup everywhere else, because each cast here depends only on the holder type.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is MusicGroupViewHolder) {
            val menuItem = getItem(position) as MusicGroup
            holder.bind(menuItem)
            holder.itemView.setOnClickListener {
                onItemClick.invoke(getItem(position) as MusicGroup)
            }
        } else {
            val adsView = getItem(position) as AdView
            val cdView = holder.itemView as CardView

            // A recycled card may still hold an earlier ad, so it is emptied before the new ad is
            // added.
            if (cdView.childCount > 0) {
                cdView.removeAllViews()
            }

            // A View can have only one parent, so the AdView is detached from any previous card
            // before addView.
            if (adsView.parent != null) {
                (adsView.parent as ViewGroup).removeView(adsView)
            }
            cdView.addView(adsView)
        }
    }

    inner class MusicGroupViewHolder(private val binding: ItemMusicGroupAppBinding) :
        ViewHolder(binding.root) {
        fun bind(
            item: MusicGroup
        ) {
            // executePendingBindings applies the new data straight away, so the row is filled
            // before it is drawn rather than on the next frame.
            binding.data = item
            binding.executePendingBindings()
            binding.ivApp.setImageDrawable(item.imageName.toDrawable(itemView.context))
            binding.tvName.text = item.name

        }
    }

    inner class AdsViewViewHolder(v: View) : ViewHolder(v)

    override fun getItemViewType(position: Int): Int {
        // Every ITEM_PER_ADS-th position, starting at 0, shows a banner ad
        return if (position % HomeFragment.ITEM_PER_ADS == 0) BANNER_AD_VIEW_TYPE else MENU_ITEM_VIEW_TYPE
    }
}
