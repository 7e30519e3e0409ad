package com.galsanor.accessoriesphotoedit.editor.adjust

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.editor.tool.ToolFragment

/**
 * The adjust tool: brightness, contrast and saturation bars change the picture on show live. Each
 * bar runs from 0 to 200 and its middle, 100, leaves the picture as it is.
 */
class AdjustFragment : ToolFragment(R.layout.fragment_adjust) {

    private lateinit var brightness: SeekBar
    private lateinit var contrast: SeekBar
    private lateinit var saturation: SeekBar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        brightness = view.findViewById(R.id.sb_brightness)
        contrast = view.findViewById(R.id.sb_contrast)
        saturation = view.findViewById(R.id.sb_saturation)
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = update()
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        listOf(brightness, contrast, saturation).forEach { it.setOnSeekBarChangeListener(listener) }
    }

    /**
     * Shows the picture through the bars' colour matrix: saturation, then contrast around the
     * middle grey, then brightness added (-100..100).
     */
    private fun update() {
        val scale = contrast.progress / 100f
        val shift = 128 * (1 - scale) + (brightness.progress - 100)
        val matrix = ColorMatrix().apply { setSaturation(saturation.progress / 100f) }
        matrix.postConcat(
            ColorMatrix(
                floatArrayOf(
                    scale, 0f, 0f, 0f, shift,
                    0f, scale, 0f, 0f, shift,
                    0f, 0f, scale, 0f, shift,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )
        imageView?.colorFilter = ColorMatrixColorFilter(matrix)
    }
}
