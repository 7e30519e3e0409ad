package com.galsanor.accessoriesphotoedit.common.extension

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import app.photo.editor.common.view.ViewUtils
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.math.roundToInt

// The native ad on show; a new one destroys the one before.
var loadedNativeAd: NativeAd? = null

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.show() = visible()

fun View.hide() = invisible()

fun Activity.applySlideTransition() =
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)

fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()

/**
 * The bitmap fitted inside width x height, keeping its aspect ratio.
 */
fun getHandledBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
    ViewUtils.fitBitmap(bitmap, width, height)

/**
 * A click listener that drops a second click on the same view within half a second.
 */
fun View.setOnSafeClickListener(action: (View) -> Unit) {
    var lastClickTime = -SAFE_CLICK_INTERVAL
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= SAFE_CLICK_INTERVAL) {
            lastClickTime = now
            action(it)
        }
    }
}

private const val SAFE_CLICK_INTERVAL = 500L
