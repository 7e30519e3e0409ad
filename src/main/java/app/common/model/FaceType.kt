package app.common.model

/**
 * The kinds of resource the face and body tools put on a photo; the resource store files its
 * categories and items under these names.
 */
enum class FaceType {
    HAIR,
    BEARD,
    ACCESSORIES,
    TATTOO,
    MUSCLE
}
