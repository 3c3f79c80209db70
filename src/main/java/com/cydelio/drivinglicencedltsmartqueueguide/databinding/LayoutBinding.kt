/*
 * Base of the bindings here. It gives ViewDataBinding no component and no observed fields, and
 * answers every variable set and rebind request with nothing to do.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * Written by hand in place of the data-binding compiler's output, which only the Android Gradle plugin
 * generates: the common part of a binding whose layout binds no variables.
 */
abstract class LayoutBinding(root: View) : ViewDataBinding(null, root, 0) {
    /**
     * No observable fields are tracked (the zero passed above), so a change notice never triggers
     * a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() = Unit

    override fun invalidateAll() = Unit

    override fun hasPendingBindings() = false
}
