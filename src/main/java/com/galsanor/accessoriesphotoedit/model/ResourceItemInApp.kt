package com.galsanor.accessoriesphotoedit.model

import android.graphics.Bitmap

/**
 * An item as the tools list it: the stored values, plus a cached location, the size the item is
 * drawn at and its decoded bitmap, which the repository leaves unset (null, 512, null).
 */
class ResourceItemInApp(
    var id: Int,
    var isNew: Int,
    var isPremium: Int,
    var isShow: Int,
    var isFavourite: Int,
    var category: String?,
    var resourceLocation: String?,
    var thumbnailLocation: String?,
    var resourceBitmapInBytes: ByteArray?,
    var cachedLocation: String?,
    var size: Int,
    var bitmap: Bitmap?
)
