/*
 * Inflates a fragment's layout through data binding and starts the subclass once the view exists.
 * onCreateView builds viewBinding and returns its root; onViewCreated then calls start(), so
 * start() always sees an initialised binding.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class DataBindingFragment<VB : ViewDataBinding> : Fragment() {

    protected lateinit var viewBinding: VB

    abstract fun layoutId(): Int

    abstract fun start()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        viewBinding = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        start()
    }
}
