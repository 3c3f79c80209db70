/*
 * Looks up a drawable at run time by its resource name, in the app's own package.
 */
package com.cydelio.drivinglicencedltsmartqueueguide.common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * The drawable whose resource name is this string, or null when there is none.
 */
fun String.toDrawable(context: Context): Drawable? {
    val id = context.resources.getIdentifier(this, "drawable", context.packageName)
    // getIdentifier gives 0 when this package has no drawable of that name.
    return if (id != 0) ContextCompat.getDrawable(context, id) else null
}
