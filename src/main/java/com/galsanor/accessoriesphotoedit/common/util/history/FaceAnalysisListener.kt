package com.galsanor.accessoriesphotoedit.common.util.history

import android.graphics.Bitmap

/**
 * The screen that shows the history: undo and redo buttons and the preview.
 */
interface FaceAnalysisListener {

    fun enableUndo()

    fun disableUndo()

    fun enableRedo()

    fun disableRedo()

    fun showPreview(bitmap: Bitmap)
}
