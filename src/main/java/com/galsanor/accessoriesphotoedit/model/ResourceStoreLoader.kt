package com.galsanor.accessoriesphotoedit.model

import android.content.Context
import io.realm.RealmQuery
import q.c.p_2

/**
 * Fills the resource store from assets/resources/store.csv when it is still empty. Each line is
 * an item; each parent category and category pair met first on the way is stored as a category.
 */
object ResourceStoreLoader {

    private const val STORE = "resources/store.csv"

    fun load(context: Context) {
        val realm = p_2.m()
        if (RealmQuery(realm, ResourceItemInRealm::class.java).c().isNotEmpty()) return
        val lines = context.assets.open(STORE).bufferedReader().use { it.readLines() }
        realm.k { store ->
            val categories = HashSet<Pair<String, String>>()
            // The first line names the columns
            for (line in lines.drop(1).filter { it.isNotBlank() }) {
                val v = line.split(",")
                val item = ResourceItemInRealm(
                    id = v[0].toInt(),
                    parentCategory = v[1],
                    category = v[2],
                    isNew = v[3].toInt(),
                    isPremium = v[4].toInt(),
                    isShow = v[5].toInt(),
                    isFavourite = v[6].toInt(),
                    resourceLocation = v[7],
                    thumbnailLocation = v[8],
                    resourceBitmapInBytes = context.assets.open(v[7]).use { it.readBytes() }
                )
                if (categories.add(item.parentCategory to item.category)) {
                    store.insert(ResourceCategoryInRealm(item.parentCategory, item.category))
                }
                store.insert(item)
            }
        }
    }
}
