package com.galsanor.accessoriesphotoedit.common.util

/**
 * The editor tool last chosen, kept in EditorActivity.editType.
 */
enum class EditType {
    None, Muscle, Accessories, Hair, Beard
}
