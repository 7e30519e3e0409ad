/*
 * The brush tool starts from a mutable copy of source, builds one tappable swatch per entry of
 * COLORS, and keeps the inherited paint's colour and stroke width in step with the swatches and
 * the size bar.
 */
package com.galsanor.accessoriesphotoedit.editor.brush

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.extension.dpToPx
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener
import com.galsanor.accessoriesphotoedit.editor.tool.DrawToolFragment

/**
 * The brush tool: the finger paints on the picture with the chosen swatch colour and the bar's
 * size (2..52 dp on screen).
 */
class BrushFragment : DrawToolFragment(R.layout.fragment_brush) {

    companion object {
        val COLORS = intArrayOf(Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE)
    }

    /**
     * Strokes land on this copy, never on source itself.
     */
    override fun startPicture(): Bitmap = source.copy(Bitmap.Config.ARGB_8888, true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val swatches = view.findViewById<LinearLayout>(R.id.ll_brush_colors)
        // Each swatch is 32 dp square, with a quarter of that (8 dp) as the gap after it.
        val size = dpToPx(32, requireContext())
        COLORS.forEach { color ->
            swatches.addView(View(requireContext()).apply {
                setBackgroundColor(color)
                // The chosen swatch is shown fully opaque, the others faded.
                alpha = 0.4f
                setOnSafeClickListener {
                    // Every swatch is faded first, the tapped one included, and then only the
                    // tapped one is made opaque, so exactly one stays at full alpha.
                    paint.color = color
                    for (i in 0 until swatches.childCount) swatches.getChildAt(i).alpha = 0.4f
                    alpha = 1f
                }
            }, LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 4 })
        }
        // Picks white as the starting colour and marks it. This always passes the safe-click
        // check, because its last click time starts half a second back.
        swatches.getChildAt(0).performClick()
        val sizeBar = view.findViewById<SeekBar>(R.id.sb_brush_size)
        sizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The +2 keeps the stroke at 2 dp or more; for example, progress 10 gives 12 dp,
                // which is 24 px at density 2.
                paint.strokeWidth = dpToPx(progress + 2, requireContext()).toFloat()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The listener fires only on a change, so the bar's starting progress is applied here
        // once.
        paint.strokeWidth = dpToPx(sizeBar.progress + 2, requireContext()).toFloat()
    }
}
