package com.galsanor.accessoriesphotoedit

import android.app.Application
import app.photo.editor.common.data.AppPrefs
import com.galsanor.accessoriesphotoedit.model.ResourceStoreLoader
import com.google.firebase.FirebaseApp

class CustomApplication : Application() {

    /**
     * An interstitial is due: set when the editor requests one, cleared once one has run.
     */
    @JvmField
    var adReady = false

    /** Ads are shown to users who are not premium; the callers check premium themselves. */
    @JvmField
    var adsEnabled = true

    override fun onCreate() {
        super.onCreate()
        AppPrefs.sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        FirebaseApp.initializeApp(this)
        ResourceStoreLoader.load(this)
    }

    fun onInterstitialRequested() {
        adReady = true
    }

    fun onInterstitialFinished() {
        adReady = false
    }
}
