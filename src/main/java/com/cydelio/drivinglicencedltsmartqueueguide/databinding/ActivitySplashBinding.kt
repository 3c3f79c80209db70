package com.cydelio.drivinglicencedltsmartqueueguide.databinding

import android.view.View

/** Binding of layout/activity_splash (hand-written, see LayoutBinding). */
class ActivitySplashBinding(root: View) : LayoutBinding(root)
