package app.photo.editor.common.data

/**
 * What the home screen opens once ad handling is done.
 */
enum class HomeFilter {
    Beauty, Camera, PhotoVideo
}
