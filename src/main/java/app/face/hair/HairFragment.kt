/*
 * Connects the shared face-edit flow of FaceEditFragment to the hair layout, with each getter
 * returning one control from this fragment's view. applyFaces decides whether faces must be
 * detected again or whether the presenter's cached faces can go straight to the editor container.
 * applyBitmap places a picked bitmap on that container tagged as a hair accessory.
 */
package app.face.hair

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.SeekBar
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.ImageEditorContainer
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import app.common.base.FaceEditFragment
import app.common.edit.mode.EditMode
import app.common.model.AccessoryType
import app.common.model.FaceType
import app.common.model.face.FaceAnalysis

class HairFragment : FaceEditFragment() {

    override fun applyFaces() {
        super.applyFaces()
        val editorActivity = requireActivity() as EditorActivity
        // A changed image wins over cached faces, so faces found on the previous image are never
        // shown on the new one.
        when {
            editorActivity.editorPresenter.isImageChanged -> {
                // The old analysis is replaced with a newly built one before detection starts
                // again.
                editorActivity.editorPresenter.setFaceAnalysis(
                    FaceAnalysis.Builder.with(editorActivity).build()
                )
                editorActivity.detectFaces()
            }
            // Reuses the presenter's faces. If none exist and the image is unchanged, the else
            // branch falls back to detection.
            editorActivity.editorPresenter.faces != null -> {
                requireView().findViewById<ImageEditorContainer>(R.id.image_editor_container_face_hair)
                    .setFaces(editorActivity.editorPresenter.faces!!)
            }
            else -> editorActivity.detectFaces()
        }
    }

    override fun getMode(): EditMode = EditMode.NONE

    override fun getMaxSize(): Int = 255

    override fun getMaxAlpha(): Int = 255

    override fun getTitle(): String = getString(R.string.edit_face_hair)

    /**
     * Every getter below throws if called before the view exists or after it is destroyed, because
     * each uses requireView and !!.
     */
    override fun getReshapeView(): ImageView = requireView().findViewById(R.id.iv_hair_reshape)!!

    override fun getFaceType(): FaceType = FaceType.HAIR

    override fun getCategoriesView(): RecyclerView = requireView().findViewById(R.id.rv_face_hair_categories)!!

    override fun getItemsView(): RecyclerView = requireView().findViewById(R.id.rv_face_hair_item)!!

    override fun getRestoreView(): ImageView = requireView().findViewById(R.id.iv_hair_restore)!!

    override fun getAlphaBar(): SeekBar = requireView().findViewById(R.id.sb_hair_alpha)!!

    override fun getSizeView(): ImageView = requireView().findViewById(R.id.iv_hair_size)!!

    override fun getContainer(): ImageEditorContainer = requireView().findViewById(
        R.id.image_editor_container_face_hair
    )!!

    override fun getCompareView(): ImageView = requireView().findViewById(R.id.iv_hair_compare)!!

    override fun getEraseView(): ImageView = requireView().findViewById(R.id.iv_hair_erase)!!

    override fun getFavoriteView(): ImageView = requireView().findViewById(R.id.iv_hair_favorite)!!

    override fun applyBitmap(bitmap: Bitmap) {
        // A null view makes this a silent no-op rather than a crash, unlike the requireView
        // getters.
        val container: ImageEditorContainer? =
            view?.findViewById(R.id.image_editor_container_face_hair)
        container?.setItem(bitmap, AccessoryType.HAIR)
    }

    /**
     * Must define every hair control id used above.
     */
    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_face_hair
}
