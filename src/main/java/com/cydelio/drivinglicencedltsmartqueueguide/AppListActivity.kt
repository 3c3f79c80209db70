/*
 * Shows a list of apps from DataRepository, each row with an icon, a name and a button that opens
 * its store page. The Next button depends on the flag newIntent puts in the launch intent: opened
 * from MainActivity's drawer it just closes, otherwise it goes on to RatingActivity first.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.DataBindingActivity
import com.cydelio.drivinglicencedltsmartqueueguide.common.base.GenericListAdapter
import com.cydelio.drivinglicencedltsmartqueueguide.common.toDrawable
import com.cydelio.drivinglicencedltsmartqueueguide.data.DataRepository
import com.cydelio.drivinglicencedltsmartqueueguide.data.model.App
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivityAppListBinding

class AppListActivity: DataBindingActivity<ActivityAppListBinding>() {

    /**
     * Lazy, so the extra is read once from the launching intent; a missing extra counts as false.
     */
    private val isFromMain by lazy {
        intent.getBooleanExtra(EXTRA_IS_FROM_MAIN, false)
    }

    override fun layoutId() = R.layout.activity_app_list

    override fun getToolBar(): Toolbar? {
        return null
    }

    override fun start() {
        viewBinding.btnNext.setOnClickListener {
            // With the default false from newIntent the flow continues to RatingActivity; either
            // way this screen then finishes.
            if(!isFromMain) {
                startActivity(RatingActivity.newIntent(this))
            }

            finish()
        }

        val appList = DataRepository(this@AppListActivity).getAppList()

        with(viewBinding.recyclerView) {
            val itemAdapter = object : GenericListAdapter<App>(
                R.layout.item_app,
                body = { item, holder, index ->
                    with(holder.itemView) {
                        findViewById<ShapeableImageView>(R.id.iv_app).setImageDrawable(
                            item.imageName.toDrawable(this@AppListActivity)
                        )
                        findViewById<MaterialTextView>(R.id.tv_name).text = item.appName
                        // Set again on every bind, so a recycled row opens the package of the item
                        // it now shows.
                        findViewById<MaterialButton>(R.id.btn_download).setOnClickListener {
                            openApp(item.packageName)
                        }
                    }
                }
            ) {}
            itemAdapter.submitList(appList)
            adapter = itemAdapter
        }
    }

    private fun openApp(packageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    companion object {
        private const val EXTRA_IS_FROM_MAIN = "EXTRA_IS_FROM_MAIN"

        fun newIntent(context: Context, isFromMain: Boolean = false): Intent {
            val intent = Intent(context, AppListActivity::class.java)
            intent.putExtra(EXTRA_IS_FROM_MAIN, isFromMain)
            return intent
        }
    }

}
