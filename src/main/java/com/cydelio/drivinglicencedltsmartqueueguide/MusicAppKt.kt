/*
 * OneSignal app id that MusicApp.onCreate passes to OneSignal.setAppId.
 */
package com.cydelio.drivinglicencedltsmartqueueguide

const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
