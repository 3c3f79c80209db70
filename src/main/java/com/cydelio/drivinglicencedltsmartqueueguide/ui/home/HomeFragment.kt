/*
 * Shows music groups in a two-column grid with a full-width banner ad before every four groups,
 * and opens the player for a tapped group. start builds the grid, loads the groups from
 * DataRepository, inserts AdViews into that same list, then loads the ads one at a time and hands
 * the mixed list to the adapter. The AdViews live only in dataList, so the lifecycle callbacks
 * walk it to resume, pause and destroy them. A tap may first show an interstitial through the host
 * activity before the player opens.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.ui.home

import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.cydelio.drivinglicencedltsmartqueueguide.R
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.BaseActivity
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.DataBindingFragment
import com.cydelio.drivinglicencedltsmartqueueguide.data.DataRepository
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.FragmentHomeBinding
import com.cydelio.drivinglicencedltsmartqueueguide.ui.adapter.MusicGroupAdapter
import com.cydelio.music_player.MainPlayerActivity
import com.cydelio.music_player.`object`.MusicGroup

class HomeFragment : DataBindingFragment<FragmentHomeBinding>() {

    companion object {
        /**
         * Step between ad positions: ads sit at indexes 0, 5, 10 and so on, so each ad is followed
         * by up to four groups.
         */
        const val ITEM_PER_ADS = 5
    }

    private lateinit var homeViewModel: HomeViewModel

    private val mAdapter: MusicGroupAdapter by lazy {
        MusicGroupAdapter(::onItemClick)
    }

    /**
     * Mixes MusicGroup items and AdView banners, and loadBannerAd needs an AdView at every
     * multiple of ITEM_PER_ADS.
     */
    private var dataList: MutableList<Any> = mutableListOf()

    /**
     * Each banner in the list is resumed, paused or destroyed along with the fragment, here and in
     * the two callbacks below.
     */
    override fun onResume() {
        dataList.forEach {
            if (it is AdView) {
                it.resume()
            }
        }
        super.onResume()
    }

    override fun onPause() {
        dataList.forEach {
            if (it is AdView) {
                it.pause()
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        dataList.forEach {
            if (it is AdView) {
                it.destroy()
            }
        }
        super.onDestroy()
    }

    override fun layoutId(): Int = R.layout.fragment_home

    override fun start() {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        val manager = GridLayoutManager(context, 2).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // A music group fills one of the two columns and a banner spans both. Any other
                // type throws.
                override fun getSpanSize(position: Int): Int =
                    when (val itemViewType = mAdapter.getItemViewType(position)) {
                        MusicGroupAdapter.MENU_ITEM_VIEW_TYPE -> 1
                        MusicGroupAdapter.BANNER_AD_VIEW_TYPE -> 2
                        else -> throw IllegalArgumentException("Illegal Item View Type $itemViewType")
                    }
            }
        }
        viewBinding.recycleView.layoutManager = manager
        // The ads must be inserted before loading starts and before the list is submitted, because
        // loadBannerAd expects an AdView at every multiple of ITEM_PER_ADS.
        dataList = DataRepository(requireContext()).getMusicList().toMutableList()
        addBannerAds()
        loadBannerAds()
        viewBinding.recycleView.adapter = mAdapter
        mAdapter.submitList(dataList)
    }

    private fun loadBannerAds() {
        // Use a recursive method to ensure each ad loads one at a time.
        loadBannerAd(0)
    }

    /**
     * load an ad within an AdView.
     */
    private fun loadBannerAd(index: Int) {
        // Ends the chain once the step passes the list end, for example index 15 in an 11-item
        // list.
        if (index >= dataList.size) {
            return
        }

        val item = dataList[index]
        if (item !is AdView) {
            throw ClassCastException("Expected item at index $index to be a banner ad ad.")
        }

        // The next load starts only from this listener, so at most one banner request is in flight
        // at a time, and a failed load still moves on.
        item.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The previous banner ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadBannerAd(index + ITEM_PER_ADS)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The previous banner ad failed to load. Call this method again to load
                // the next ad in the items list.
                val error =
                    String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.domain,
                        loadAdError.code,
                        loadAdError.message
                    )
                Log.e(
                    "MainActivity", "The previous banner ad failed to load with error: "
                            + error
                            + ". Attempting to"
                            + " load the next banner ad in the items list."
                )
                loadBannerAd(index + ITEM_PER_ADS)
            }
        }

        // Load the banner ad.
        item.loadAd(AdRequest.Builder().build())

    }

    private fun addBannerAds() {
        // The list grows with each insert, so the bound is re-read on every pass.
        var i = 0
        // With 8 groups: an ad goes in at 0 (size 9), at 5 (size 10) and at 10 (size 11,
        // appended), and then 15 > 11 stops the loop. An empty list still gets one ad at 0.
        while (i <= dataList.size) {
            val adView = AdView(requireContext())
            adView.adSize = AdSize.BANNER

            adView.adUnitId = getString(R.string.admob_id_banner)
            dataList.add(i, adView)
            i += ITEM_PER_ADS
        }
    }


    fun onItemClick(item: MusicGroup) {
        val activity = activity
        if (activity == null) {
            openMainPlayer(item)
            return
        }
        // Only a BaseActivity host shows an interstitial first, and the player then opens from its
        // callback.
        if (activity is BaseActivity<*>) {
            activity.showInterstitial {
                openMainPlayer(item)
            }
        } else {
            openMainPlayer(item)
        }

    }

    private fun openMainPlayer(item: MusicGroup) {
        val intent = Intent(requireContext(), MainPlayerActivity::class.java)
        // The group travels as a Parcelable extra under the MUSIC_GROUP key.
        intent.putExtra("MUSIC_GROUP", item)
        startActivity(intent)
    }

}
