package com.galsanor.accessoriesphotoedit.editor

import android.graphics.Bitmap
import android.media.FaceDetector
import app.common.model.face.FaceAnalysis
import app.editor.support.EditorCallback
import app.editor.support.ResourceRepository
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp
import kotlinx.coroutines.Job

/**
 * The editor's state beside the history: the picture scaled to the view, the faces found on it and
 * the store the tools read.
 */
class EditorPresenter(val view: EditorCallback, val repository: ResourceRepository) {

    var exitConfirmed = false
    var hasChanges = false
    var sessionItems: ArrayList<ResourceItemInApp> = ArrayList()

    // Face detection runs in this job; the screen cancels it when it closes.
    var loadJob: Job = Job()

    // Set when the picture changes, so the face tools detect the faces again.
    var isImageChanged = true
    var faces: List<FaceDetector.Face>? = null
    var faceAnalysis: FaceAnalysis? = null
        private set

    // The current picture fitted to the editor's view; faces are found on it.
    lateinit var bitmap: Bitmap

    fun applyBitmap(bitmap: Bitmap, width: Int, height: Int) {
        this.bitmap = bitmap
        isImageChanged = true
    }

    fun setFaceAnalysis(faceAnalysis: FaceAnalysis) {
        this.faceAnalysis = faceAnalysis
    }
}
