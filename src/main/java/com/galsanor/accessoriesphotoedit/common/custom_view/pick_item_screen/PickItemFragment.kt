package com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.model.FaceType
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.editor.EditorActivity
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp

/**
 * The pick-item screen over the editor, in fragment_container_for_pick_item_screen: the store's
 * categories and items of one FaceType. A picked item goes to the open tool, which is an
 * OnItemPickedListener, and the screen closes; iv_back closes it without a pick.
 */
class PickItemFragment : Fragment() {

    /** The tool that gets the picked item. */
    interface OnItemPickedListener {
        fun onItemPicked(item: ResourceItemInApp)
    }

    var isOpened = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pick_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isOpened = true
        val editorActivity = requireActivity() as EditorActivity
        ResourceLists(
            editorActivity.editorPresenter.repository,
            view.findViewById(R.id.rv_pick_item_categories),
            view.findViewById(R.id.rv_pick_item_items)
        ) { item ->
            (editorActivity.getCurrentFragment() as? OnItemPickedListener)?.onItemPicked(item)
            close()
        }.show(FaceType.valueOf(requireArguments().getString(FACE_TYPE)!!))
        view.findViewById<ImageView>(R.id.iv_back).setOnSafeClickListener { close() }
    }

    fun close() {
        isOpened = false
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    companion object {
        private const val FACE_TYPE = "face_type"

        /** Opens the screen with the items of [faceType] over [activity]'s tool. */
        fun open(activity: FragmentActivity, faceType: FaceType) {
            activity.supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container_for_pick_item_screen,
                    PickItemFragment().apply { arguments = bundleOf(FACE_TYPE to faceType.name) }
                )
                .commit()
        }
    }
}
