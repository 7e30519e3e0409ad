/*
 * This subclass gives FaceEditFragment its layout, the views it looks up by id, the face type
 * ACCESSORIES and limits of 255 for size and alpha. In applyFaces it decides whether the faces are
 * found again or taken from the presenter. A picked bitmap goes into the same ImageEditorContainer
 * that getContainer returns.
 */
package com.galsanor.accessoriesphotoedit.editor.face_accessories

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.SeekBar
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.common.base.FaceEditFragment
import app.common.edit.mode.EditMode
import app.common.model.AccessoryType
import app.common.model.FaceType
import app.common.model.face.FaceAnalysis
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.ImageEditorContainer
import com.galsanor.accessoriesphotoedit.editor.EditorActivity

/**
 * The accessories tool: glasses and the like on every face of the photo.
 */
class FaceAccessoriesFragment : FaceEditFragment() {

    /**
     * The cast throws unless the fragment is hosted by EditorActivity, so this tool only works
     * inside that activity.
     */
    val editorActivity: EditorActivity get() = requireActivity() as EditorActivity

    override fun applyFaces() {
        super.applyFaces()
        // Branch order matters: a changed image wins even when faces are still cached, so faces
        // found on the previous picture are not handed to the container.
        when {
            // After an image change the faces are found again with a new analysis
            editorActivity.editorPresenter.isImageChanged -> {
                // The new analysis is stored on the presenter before detection starts.
                editorActivity.editorPresenter.setFaceAnalysis(FaceAnalysis.Builder.with(editorActivity).build())
                editorActivity.detectFaces()
            }
            // Faces the presenter already has are used as they are
            editorActivity.editorPresenter.faces != null -> getContainer().setFaces(editorActivity.editorPresenter.faces!!)
            else -> editorActivity.detectFaces()
        }
    }

    override fun getMode(): EditMode = EditMode.NONE

    /**
     * Both limits are 255, the top of Android's 0..255 alpha range.
     */
    override fun getMaxSize(): Int = 255

    override fun getMaxAlpha(): Int = 255

    override fun getTitle(): String = getString(R.string.edit_face_accessories)

    /**
     * Like every getter here that uses requireView, this throws IllegalStateException if called
     * before the view exists or after it is destroyed.
     */
    override fun getReshapeView(): ImageView = requireView().findViewById(R.id.iv_accessories_reshape)

    override fun getFaceType(): FaceType = FaceType.ACCESSORIES

    override fun getCategoriesView(): RecyclerView = requireView().findViewById(R.id.rv_face_accessories_categories)

    override fun getItemsView(): RecyclerView = requireView().findViewById(R.id.rv_face_accessories_item)

    override fun getRestoreView(): ImageView = requireView().findViewById(R.id.iv_accessories_restore)

    override fun getAlphaBar(): SeekBar = requireView().findViewById(R.id.sb_accessories_alpha)

    override fun getSizeView(): ImageView = requireView().findViewById(R.id.iv_accessories_size)

    override fun getContainer(): ImageEditorContainer =
        requireView().findViewById(R.id.image_editor_container_face_accessories)

    override fun getCompareView(): ImageView = requireView().findViewById(R.id.iv_accessories_compare)

    override fun getEraseView(): ImageView = requireView().findViewById(R.id.iv_accessories_erase)

    override fun getFavoriteView(): ImageView = requireView().findViewById(R.id.iv_accessories_favorite)

    override fun applyBitmap(bitmap: Bitmap) {
        // The safe call drops a bitmap that arrives after the view is gone, where getContainer
        // would throw instead.
        view?.findViewById<ImageEditorContainer>(R.id.image_editor_container_face_accessories)
            ?.setItem(bitmap, AccessoryType.ACCESSORIES)
    }

    /**
     * The layout that holds every id the getters look up.
     */
    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_face_accessories
}
