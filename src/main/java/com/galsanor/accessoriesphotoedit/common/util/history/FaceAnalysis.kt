package com.galsanor.accessoriesphotoedit.common.util.history

import android.content.Context
import android.graphics.Bitmap
import java.util.Stack

/**
 * The edit history of the open photo. undoStack holds every state from the loaded photo up to the
 * current one, redoStack the states undone since; bitmap is the state on show, an empty picture
 * until a photo is loaded.
 */
class FaceAnalysis(val listener: FaceAnalysisListener) {

    val undoStack = Stack<Bitmap>()
    val redoStack = Stack<Bitmap>()
    var bitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /**
     * With first the history starts afresh from this photo. Otherwise the bitmap is a new state on
     * top of the current one: it is shown, and what was undone before can no longer be redone.
     */
    fun load(bitmap: Bitmap, first: Boolean) {
        if (first) {
            undoStack.clear()
        }
        redoStack.clear()
        undoStack.push(bitmap)
        this.bitmap = bitmap
        if (undoStack.size > 1) listener.enableUndo() else listener.disableUndo()
        listener.disableRedo()
        if (!first) {
            listener.showPreview(bitmap)
        }
    }

    fun peekBitmap(): Bitmap = undoStack.peek()

    companion object {
        // One history for the open editor; a newly loaded photo clears it.
        var instance: FaceAnalysis? = null

        fun get(context: Context): FaceAnalysis =
            instance ?: FaceAnalysis(context as FaceAnalysisListener).also { instance = it }
    }
}
