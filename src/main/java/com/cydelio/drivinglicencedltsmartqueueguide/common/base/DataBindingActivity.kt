/*
 * Sets an activity's content through data binding, then hands over to the subclass. onCreate
 * inflates layoutId() and installs any toolbar, and only then calls start(), so start() can rely
 * on viewBinding and the action bar.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.common.base

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class DataBindingActivity<VB : ViewDataBinding> : BaseActivity<VB>() {

    protected lateinit var viewBinding: VB

    abstract fun layoutId(): Int

    /**
     * A non-null toolbar becomes the action bar.
     */
    abstract fun getToolBar(): Toolbar?

    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewBinding is lateinit, so reading it before this line throws.
        viewBinding = DataBindingUtil.setContentView(this, layoutId())
        getToolBar()?.let { setSupportActionBar(it) }
        start()
    }
}
