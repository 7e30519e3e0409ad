package com.galsanor.accessoriesphotoedit.editor

import android.graphics.Bitmap
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp
import com.galsanor.accessoriesphotoedit.model.ResourceItemInRealm
import io.realm.RealmQuery
import q.c.p_2

/**
 * Starts a newly loaded photo's session: the store's shown items become the session's items, each
 * sized for this photo (a third of its shorter side).
 */
class PhotoTransaction(
    private val presenter: EditorPresenter,
    private val bitmap: Bitmap
) : p_2.Transaction {

    override fun execute(realm: p_2) {
        val size = minOf(bitmap.width, bitmap.height) / 3
        for (item in RealmQuery(realm, ResourceItemInRealm::class.java).a("isShow", 1).c()) {
            presenter.sessionItems.add(
                ResourceItemInApp(
                    item.id, item.isNew, item.isPremium, item.isShow, item.isFavourite, item.category,
                    item.resourceLocation, item.thumbnailLocation, item.resourceBitmapInBytes,
                    null, size, null
                )
            )
        }
    }
}
