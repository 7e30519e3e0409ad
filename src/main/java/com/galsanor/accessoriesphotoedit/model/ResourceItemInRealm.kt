package com.galsanor.accessoriesphotoedit.model

import q.c.w_2

/**
 * A stored resource item. The flags are ints (0 or 1) as the store filters on them; the store
 * filters on the fields by name (parentCategory, category, isFavourite).
 */
class ResourceItemInRealm(
    var id: Int = 0,
    var parentCategory: String = "",
    var category: String = "",
    var isNew: Int = 0,
    var isPremium: Int = 0,
    var isShow: Int = 0,
    var isFavourite: Int = 0,
    // Asset paths of the picture and its thumbnail
    var resourceLocation: String = "",
    var thumbnailLocation: String = "",
    // The picture's PNG bytes
    var resourceBitmapInBytes: ByteArray? = null
) : w_2
