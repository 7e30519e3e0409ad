/*
 * Connects the shared face-edit flow of FaceEditFragment to the beard layout. Each getter looks up
 * one control in this fragment's view and hands it to the base class. applyFaces either starts
 * face detection again or reuses the faces the presenter already holds. applyBitmap puts a chosen
 * bitmap on the editor container as a beard accessory. When the view is created, a second edit
 * view in the activity is hidden or shown by a native check.
 */
package app.face.beard

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.ImageEditorContainer
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import app.common.base.FaceEditFragment
import app.common.edit.mode.EditMode
import app.photo.editor.common.view.ViewUtils
import app.common.model.AccessoryType
import app.common.model.FaceType
import app.common.model.face.FaceAnalysis

class BeardFragment : FaceEditFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The native check decides whether the second edit view is hidden or shown
        if (JNIManager.method2FromJNI(requireActivity() as EditorActivity)) {
            // The lookup goes through the activity's view hierarchy, so it can reach views outside
            // this fragment's own layout.
            ViewUtils.hide(requireActivity().findViewById(R.id.view_edit_2))
        } else {
            ViewUtils.show(requireActivity().findViewById(R.id.view_edit_2))
        }

    }

    override fun applyFaces() {
        super.applyFaces()
        val editorActivity = requireActivity() as EditorActivity
        // The changed-image case is tested first, so faces cached from the previous image are not
        // reused. If faces is non-null but isImageChanged is true, the code still goes to
        // detection.
        when {
            editorActivity.editorPresenter.isImageChanged -> {
                // Swaps in a newly built analysis before detecting again, so results tied to the
                // old image are not kept alongside the new detection.
                editorActivity.editorPresenter.setFaceAnalysis(
                    FaceAnalysis.Builder.with(editorActivity).build()
                )
                editorActivity.detectFaces()
            }
            // Cached faces go straight to the container with no new detection. Only when there are
            // no cached faces and the image is unchanged does the else branch call detectFaces.
            editorActivity.editorPresenter.faces != null -> {
                requireView().findViewById<ImageEditorContainer>(R.id.image_editor_container_face_beard)
                    .setFaces(editorActivity.editorPresenter.faces!!)
            }
            else -> editorActivity.detectFaces()
        }
    }

    override fun getMode(): EditMode = EditMode.NONE

    /**
     * Size and alpha share the same cap of 255.
     */
    override fun getMaxSize(): Int = 255

    override fun getMaxAlpha(): Int = 255

    override fun getTitle(): String = getString(R.string.edit_face_beard)

    /**
     * These getters use requireView and !!, so calling any of them while the fragment has no view
     * throws instead of returning null.
     */
    override fun getReshapeView(): ImageView = requireView().findViewById(R.id.iv_beard_reshape)!!

    override fun getFaceType(): FaceType = FaceType.BEARD

    override fun getCategoriesView(): RecyclerView = requireView().findViewById(R.id.rv_face_beard_categories)!!

    override fun getItemsView(): RecyclerView = requireView().findViewById(R.id.rv_face_beard_item)!!

    override fun getRestoreView(): ImageView = requireView().findViewById(R.id.iv_beard_restore)!!

    override fun getAlphaBar(): SeekBar = requireView().findViewById(R.id.sb_beard_alpha)!!

    override fun getSizeView(): ImageView = requireView().findViewById(R.id.iv_beard_size)!!

    override fun getContainer(): ImageEditorContainer = requireView().findViewById(
            R.id.image_editor_container_face_beard
    )!!

    override fun getCompareView(): ImageView = requireView().findViewById(R.id.iv_beard_compare)!!

    override fun getEraseView(): ImageView = requireView().findViewById(R.id.iv_beard_erase)!!

    override fun getFavoriteView(): ImageView = requireView().findViewById(R.id.iv_beard_favorite)!!

    override fun applyBitmap(bitmap: Bitmap) {
        // Unlike the getters, this reads the nullable view, so a bitmap that arrives when no view
        // exists is dropped instead of causing a crash.
        val container: ImageEditorContainer? =
            view?.findViewById(R.id.image_editor_container_face_beard)
        container?.setItem(bitmap, AccessoryType.BEARD)
    }

    /**
     * This layout must contain every id looked up above, or the getters' !! will throw.
     */
    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_face_beard
}
