package com.galsanor.accessoriesphotoedit.editor.body_muscles

import app.common.model.AccessoryType
import app.common.model.FaceType
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen.PickItemToolFragment

/**
 * The muscles tool: a muscle picked from the store stands on the photo.
 */
class MuscleFragment : PickItemToolFragment() {

    override fun getFaceType() = FaceType.MUSCLE

    override fun getAccessoryType() = AccessoryType.MUSCLE

    override fun getTitle(): String = getString(R.string.edit_body_muscles)

    /** Closes [fragment] when run; the editor posts it when back is pressed. */
    class CloseRunnable(private val fragment: MuscleFragment) : Runnable {
        override fun run() {
            // The tool may have been applied or closed meanwhile
            if (fragment.isAdded) fragment.close()
        }
    }
}
