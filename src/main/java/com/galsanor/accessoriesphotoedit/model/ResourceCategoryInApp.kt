package com.galsanor.accessoriesphotoedit.model

/** A category as the tools list it. */
data class ResourceCategoryInApp(val category: String)
