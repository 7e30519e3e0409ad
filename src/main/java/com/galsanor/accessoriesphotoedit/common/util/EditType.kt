package com.galsanor.accessoriesphotoedit.common.util

/**
 * The editor tool last chosen; tools read it from EditorActivity.editType.
 */
enum class EditType {
    None, Muscle, Accessories, Hair, Beard
}
