/*
 * Shows a rate-this-app screen with three randomly picked apps from DataRepository, each with a
 * button that opens its store page. start wires up a banner ad, a rate button for this app's own
 * package, and a next button that passes through an interstitial to MainActivity. Every store link
 * goes through openApp.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.DataBindingActivity
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.GenericListAdapter
import com.cydelio.drivinglicencedltsmartqueueguide.common.toDrawable
import com.cydelio.drivinglicencedltsmartqueueguide.data.DataRepository
import com.cydelio.drivinglicencedltsmartqueueguide.data.model.App
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivityRatingBinding
import kotlinx.android.synthetic.main.item_app.view.*

class RatingActivity : DataBindingActivity<ActivityRatingBinding>() {

    companion object {
        fun newIntent(context: Context) = Intent(context, RatingActivity::class.java)
    }

    override fun layoutId() = R.layout.activity_rating

    override fun getToolBar(): Toolbar? = null

    override fun start() {
        viewBinding.adView.loadAd(adRequest)
        viewBinding.btnRating.setOnClickListener {
            // packageName is this activity's own package, so the store opens this app's listing.
            openApp(packageName)
        }
        viewBinding.btnNext.setOnClickListener {
            // MainActivity starts only inside the interstitial callback, and finish keeps Back
            // from returning here.
            showInterstitial {
                startActivity(MainActivity.newIntent(this))
                finish()
            }
        }
        // With fewer than three apps in the repository, take(3) shows all of them, and the order
        // changes on every start.
        val list = DataRepository(this).getAppList().shuffled().take(3)
        viewBinding.recycleView.adapter = object : GenericListAdapter<App>(
            R.layout.item_app,
            { item, holder, _ ->
                holder.itemView.apply {
                    iv_app.setImageDrawable(item.imageName.toDrawable(this@RatingActivity))
                    tv_name.text = item.appName
                    btn_download.setOnClickListener {
                        openApp(item.packageName)
                    }
                }
            }
        ) {}.apply { submitList(list) }
    }

    fun openApp(packageName: String) {
        // The market scheme needs a store app. When none can handle it, the
        // ActivityNotFoundException leads to the same details page over https.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }
}
