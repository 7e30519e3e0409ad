package app.common.model

/**
 * Where an item stands on the photo. Face items stand on each face: width is the item's width and
 * offset its centre below the eyes, both in eye distances. Body items stand in the middle of the
 * photo, width being their share of the photo's width.
 */
enum class AccessoryType(val onFace: Boolean, val width: Float, val offset: Float) {
    HAIR(true, 2.9f, -0.5f),
    BEARD(true, 2.6f, 0.7f),
    ACCESSORIES(true, 1.7f, 0f),
    MUSCLE(false, 0.4f, 0f),
    TATTOO(false, 0.3f, 0f)
}
