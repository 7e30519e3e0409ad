package com.galsanor.accessoriesphotoedit.editor.body_heighten

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import app.editor.support.model.heighten.HeightenOrientation
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.editor.tool.ToolFragment

/**
 * The heighten tool. HeightenBitmapView shows the picture with a band between two lines; the
 * person drags the lines or the band, then stretches or shrinks it with the bar. The switch turns
 * the band between rows (VERTICAL, the picture gets taller) and columns (HORIZONTAL, wider).
 */
class HeightenFragment : ToolFragment(R.layout.fragment_heighten) {

    companion object {
        // The stretch in px for one step of the bar away from its middle; even, so halving is exact.
        const val STEP = 2
    }

    lateinit var heightenView: HeightenBitmapView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        heightenView = view.findViewById(R.id.heighten_view)
        // Set before the view's first layout, which fits it into the view.
        heightenView.originalBitmap = source
        val seekBar = view.findViewById<SeekBar>(R.id.sb_heighten)
        heightenView.setSeekBar(seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val seam = (progress - seekBar.max / 2) * STEP
                heightenView.apply {
                    if (heightenOrientation == HeightenOrientation.VERTICAL) verticalSeam = seam else horizontalSeam = seam
                    needsOffsetUpdate = true
                    needsDraw = true
                    needsDrawFullResolution = true
                    invalidate()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        view.findViewById<RadioGroup>(R.id.rg_heighten_orientation).setOnCheckedChangeListener { _, checkedId ->
            heightenView.apply {
                // A new orientation starts its stretch from the bar's middle.
                verticalSeam = 0
                horizontalSeam = 0
                heightenOrientation = if (checkedId == R.id.rb_heighten_horizontal) {
                    HeightenOrientation.HORIZONTAL
                } else {
                    HeightenOrientation.VERTICAL
                }
            }
        }
    }

    override fun result(): Bitmap = heightenView.getBitmapResult().copy(Bitmap.Config.ARGB_8888, false)
}
