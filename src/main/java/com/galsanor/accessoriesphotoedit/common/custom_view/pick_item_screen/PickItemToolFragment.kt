package com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.common.model.AccessoryType
import app.common.model.FaceType
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.ImageEditorContainer
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.applyToHistory
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.closeTool
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.loadItemArt
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.onProgress
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.common.util.history.FaceAnalysis
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp

/**
 * A body tool (muscles, tattoo). It opens the pick-item screen for its FaceType; the picked item
 * then stands in the middle of the photo, where the person drags it, sizes it and sets its
 * opacity. Apply merges it into the picture and the history; close leaves the picture as it was.
 */
abstract class PickItemToolFragment : Fragment(), PickItemFragment.OnItemPickedListener {

    abstract fun getFaceType(): FaceType

    abstract fun getAccessoryType(): AccessoryType

    abstract fun getTitle(): String

    private val container: ImageEditorContainer
        get() = requireView().findViewById(R.id.image_editor_container_body)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_body_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_item_tool_title).text = getTitle()
        container.setPicture(FaceAnalysis.get(requireContext()).bitmap)
        view.findViewById<SeekBar>(R.id.sb_body_opacity).onProgress { container.setItemAlpha(it) }
        // A third of the bar is the item's own size
        view.findViewById<SeekBar>(R.id.sb_body_size).onProgress { container.setItemScale(0.5f + 1.5f * it / 255) }
        view.findViewById<View>(R.id.iv_body_pick).setOnSafeClickListener {
            PickItemFragment.open(requireActivity(), getFaceType())
        }
        view.findViewById<View>(R.id.iv_item_tool_apply).setOnSafeClickListener {
            if (container.hasItems()) applyToHistory(container.getResult())
            close()
        }
        view.findViewById<View>(R.id.iv_item_tool_close).setOnSafeClickListener { close() }
        if (savedInstanceState == null) PickItemFragment.open(requireActivity(), getFaceType())
    }

    override fun onItemPicked(item: ResourceItemInApp) {
        if (item.id == 0) container.clearItems() else container.setItem(loadItemArt(requireContext(), item), getAccessoryType())
    }

    /** Closes the tool, and the pick-item screen if it is open. */
    fun close() {
        (parentFragmentManager.findFragmentById(R.id.fragment_container_for_pick_item_screen) as? PickItemFragment)?.close()
        closeTool()
    }
}
