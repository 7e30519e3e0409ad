package app.common.edit.mode

/**
 * What a drag on a tool's picture does: NONE moves the item, SIZE moves it too while the tool's bar
 * sets the items' size, ERASE and RESTORE brush parts of the items away or back, RESHAPE stretches
 * them.
 */
enum class EditMode {
    NONE,
    SIZE,
    ERASE,
    RESTORE,
    RESHAPE
}
