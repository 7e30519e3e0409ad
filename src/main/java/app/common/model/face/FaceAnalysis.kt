package app.common.model.face

import android.content.Context
import android.graphics.Bitmap
import android.media.FaceDetector

/**
 * The face-detection setup: finds the faces on a picture with Android's FaceDetector.
 */
class FaceAnalysis private constructor(val context: Context, private val maxFaces: Int) {

    /**
     * The faces on [bitmap], in its pixel coordinates. FaceDetector reads RGB_565 pictures of even
     * width, so the picture is copied that way first (its last column dropped when the width is odd).
     */
    fun findFaces(bitmap: Bitmap): List<FaceDetector.Face> {
        val width = bitmap.width - bitmap.width % 2
        val input = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.height).copy(Bitmap.Config.RGB_565, false)
        val faces = arrayOfNulls<FaceDetector.Face>(maxFaces)
        val count = FaceDetector(width, bitmap.height, maxFaces).findFaces(input, faces)
        return faces.take(count).filterNotNull()
    }

    class Builder private constructor(private val context: Context) {

        // The most faces one picture reports
        private var maxFaces = 5

        fun build() = FaceAnalysis(context, maxFaces)

        companion object {
            fun with(context: Context) = Builder(context)
        }
    }
}
