/*
 * Tells DataBindingUtil which binding class to build for an inflated layout. The merged mapper
 * holds one inner mapper, which is added when it is constructed. When DataBindingUtil inflates or
 * sets one of the listed layouts, it asks for a binder by layout id. It gets back a new binding
 * that wraps the root view, or null for any other layout.
 */
package androidx.databinding

import android.view.View
import com.cydelio.drivinglicencedltsmartqueueguide.R
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivityAppListBinding
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivityMainBinding
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivityRatingBinding
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ActivitySplashBinding
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.FragmentHomeBinding
import com.cydelio.drivinglicencedltsmartqueueguide.databinding.ItemMusicGroupAppBinding

/**
 * DataBindingUtil loads this class by name; the data-binding compiler would generate it. Maps each bound
 * layout to its hand-written binding.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(AppMapper())
    }

    private class AppMapper : DataBinderMapper() {
        /**
         * Each call builds a fresh binding around the given root. A layout not listed here gives
         * null, so the merged mapper finds no binder for it.
         */
        override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
            when (layoutId) {
                R.layout.activity_splash -> ActivitySplashBinding(view)
                R.layout.activity_app_list -> ActivityAppListBinding(view)
                R.layout.activity_rating -> ActivityRatingBinding(view)
                R.layout.activity_main -> ActivityMainBinding(view)
                R.layout.fragment_home -> FragmentHomeBinding(view)
                R.layout.item_music_group_app -> ItemMusicGroupAppBinding(view)
                else -> null
            }

        /**
         * Layouts whose root is several views are not mapped, so this lookup always gives null.
         */
        override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

        /**
         * Zero means no layout is known for the given view tag.
         */
        override fun getLayoutId(tag: String?) = 0

        override fun convertBrIdToString(id: Int): String? = null

        override fun collectDependencies(): List<DataBinderMapper> = emptyList()
    }
}
