package com.galsanor.accessoriesphotoedit.editor.filter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.extension.dpToPx
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.editor.tool.ToolFragment

/**
 * The filter tool: a list of named colour filters; tapping one shows the picture through it.
 */
class FilterFragment : ToolFragment(R.layout.fragment_filter) {

    companion object {
        // The filters by name, in the order they are listed.
        val FILTERS: Map<String, ColorMatrix> = linkedMapOf(
            "Mono" to ColorMatrix().apply { setSaturation(0f) },
            "Sepia" to ColorMatrix().apply {
                setSaturation(0f)
                postConcat(ColorMatrix().apply { setScale(1.07f, 0.9f, 0.7f, 1f) })
            },
            "Cool" to ColorMatrix().apply { setScale(0.85f, 1f, 1.2f, 1f) },
            "Warm" to ColorMatrix().apply { setScale(1.2f, 1f, 0.8f, 1f) },
            "Vivid" to ColorMatrix().apply { setSaturation(1.6f) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.ll_filters)
        // The first entry, "", is the picture without a filter.
        (listOf("") + FILTERS.keys).forEach { name ->
            list.addView(TextView(requireContext()).apply {
                text = name.ifEmpty { getString(R.string.filter_original) }
                setTextColor(resources.getColor(R.color.colorTextOnPrimary, null))
                val padding = dpToPx(12, requireContext())
                setPadding(padding, padding, padding, padding)
                setOnSafeClickListener { applyFilter(name) }
            })
        }
    }

    /**
     * Shows the picture through the named filter; "" shows it without one.
     */
    fun applyFilter(name: String) {
        imageView?.colorFilter = FILTERS[name]?.let { ColorMatrixColorFilter(it) }
    }
}
