/*
 * Glide reports the outcome of loading the editor's photo through these two callbacks, and each
 * forwards it to the presenter's view: onBitmapReady with the picture, or onDone on failure.
 */
package com.galsanor.accessoriesphotoedit.editor

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Hands the loaded photo, as a mutable copy, or the failure to the editor on the main thread.
 */
class PhotoLoadListener(private val presenter: EditorPresenter) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        // Posted to the main looper so the view is always called on the UI thread, whichever
        // thread Glide reports from.
        Handler(Looper.getMainLooper()).post { presenter.view.onDone() }
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // A new mutable ARGB_8888 bitmap, so the tools can draw on it while the resource Glide
        // owns stays untouched.
        val bitmap = resource.copy(Bitmap.Config.ARGB_8888, true)
        Handler(Looper.getMainLooper()).post { presenter.view.onBitmapReady(bitmap) }
        // Returning false lets Glide go on and also deliver the result to its target.
        return false
    }
}
