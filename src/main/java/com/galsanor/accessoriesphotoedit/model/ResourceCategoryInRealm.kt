package com.galsanor.accessoriesphotoedit.model

import q.c.w_2

/**
 * A stored category: its name and the FaceType name it is filed under. The store filters on these
 * fields by name.
 */
class ResourceCategoryInRealm(
    var parentCategory: String = "",
    var category: String = ""
) : w_2
