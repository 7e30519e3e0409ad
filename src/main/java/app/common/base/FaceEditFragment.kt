package app.common.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.common.edit.mode.EditMode
import app.common.model.FaceType
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.ImageEditorContainer
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.applyToHistory
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.closeTool
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.loadItemArt
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.onProgress
import com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen.ResourceLists
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp

/**
 * The face tools' base (hair, beard, accessories). It shows the current picture in the tool's
 * container and lists the store's categories and items of getFaceType; a picked item goes on every
 * face through applyBitmap, the "none" entry takes it off. The alpha bar fades the items (in SIZE
 * mode it sizes them); the size, erase, restore and reshape views switch the mode, compare hides
 * the items while held, the favourite view lists the favourites and is lit while they are
 * listed. Apply puts the merged picture into the history; both apply and close end the tool.
 */
abstract class FaceEditFragment : Fragment() {

    abstract fun getMode(): EditMode
    abstract fun getMaxSize(): Int
    abstract fun getMaxAlpha(): Int
    abstract fun getTitle(): String
    abstract fun getReshapeView(): ImageView
    abstract fun getFaceType(): FaceType
    abstract fun getCategoriesView(): RecyclerView
    abstract fun getItemsView(): RecyclerView
    abstract fun getRestoreView(): ImageView
    abstract fun getAlphaBar(): SeekBar
    abstract fun getSizeView(): ImageView
    abstract fun getContainer(): ImageEditorContainer
    abstract fun getCompareView(): ImageView
    abstract fun getEraseView(): ImageView
    abstract fun getFavoriteView(): ImageView

    /** Puts the picked item's art on the faces. */
    abstract fun applyBitmap(bitmap: Bitmap)

    abstract fun getLayoutId(): Int

    private lateinit var lists: ResourceLists
    private var alpha = 0
    // The size on the bar's scale; a third of getMaxSize is the item's own size
    private var size = 0

    /** Hands the faces to the container when the tool opens; the tools find or reuse them. */
    open fun applyFaces() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editorActivity = requireActivity() as EditorActivity
        view.findViewById<TextView>(R.id.tv_item_tool_title).text = getTitle()
        // The faces are found on the presenter's picture, which is the current one fitted to the view
        getContainer().setPicture(FaceAnalysis.get(editorActivity).bitmap, editorActivity.editorPresenter.bitmap.width)
        lists = ResourceLists(editorActivity.editorPresenter.repository, getCategoriesView(), getItemsView(), {
            markActive(getFavoriteView(), lists.favouritesOnly)
        }, ::pick)
        showResources(getFaceType())

        alpha = getMaxAlpha()
        size = getMaxSize() / 3
        getAlphaBar().onProgress {
            if (getContainer().mode == EditMode.SIZE) {
                size = it
                getContainer().setItemScale(0.5f + 1.5f * it / getMaxSize())
            } else {
                alpha = it
                getContainer().setItemAlpha(255 * it / getMaxAlpha())
            }
        }
        setMode(getMode())
        for ((modeView, mode) in listOf(
            getSizeView() to EditMode.SIZE,
            getEraseView() to EditMode.ERASE,
            getRestoreView() to EditMode.RESTORE,
            getReshapeView() to EditMode.RESHAPE
        )) {
            modeView.setOnSafeClickListener { setMode(if (getContainer().mode == mode) EditMode.NONE else mode) }
        }
        getCompareView().setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> getContainer().showItems(false)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> getContainer().showItems(true)
            }
            true
        }
        getFavoriteView().setOnSafeClickListener {
            lists.showFavourites(!lists.favouritesOnly)
        }
        view.findViewById<View>(R.id.iv_item_tool_apply).setOnSafeClickListener {
            if (getContainer().hasItems()) applyToHistory(getContainer().getResult())
            closeTool()
        }
        view.findViewById<View>(R.id.iv_item_tool_close).setOnSafeClickListener { closeTool() }
        applyFaces()
    }

    /** Lists the store's categories and items of [faceType]. */
    fun showResources(faceType: FaceType) = lists.show(faceType)

    private fun pick(item: ResourceItemInApp) {
        if (item.id == 0) getContainer().clearItems() else applyBitmap(loadItemArt(requireContext(), item))
    }

    // Switches the container's mode; the bar then shows the size (SIZE) or the alpha
    private fun setMode(mode: EditMode) {
        val progress = if (mode == EditMode.SIZE) size else alpha
        getContainer().mode = mode
        getAlphaBar().max = if (mode == EditMode.SIZE) getMaxSize() else getMaxAlpha()
        getAlphaBar().progress = progress
        markActive(getSizeView(), mode == EditMode.SIZE)
        markActive(getEraseView(), mode == EditMode.ERASE)
        markActive(getRestoreView(), mode == EditMode.RESTORE)
        markActive(getReshapeView(), mode == EditMode.RESHAPE)
    }

    private fun markActive(view: View, active: Boolean) {
        view.setBackgroundColor(if (active) ContextCompat.getColor(requireContext(), R.color.colorButtonActive) else 0)
    }
}
