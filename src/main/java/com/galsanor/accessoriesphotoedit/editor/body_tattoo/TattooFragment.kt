package com.galsanor.accessoriesphotoedit.editor.body_tattoo

import app.common.model.AccessoryType
import app.common.model.FaceType
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen.PickItemToolFragment

/**
 * The tattoo tool: a tattoo picked from the store stands on the photo.
 */
class TattooFragment : PickItemToolFragment() {

    override fun getFaceType() = FaceType.TATTOO

    override fun getAccessoryType() = AccessoryType.TATTOO

    override fun getTitle(): String = getString(R.string.edit_body_tattoo)
}
