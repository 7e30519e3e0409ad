package com.galsanor.accessoriesphotoedit.common.custom_view.pick_item_screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.model.FaceType
import app.editor.support.ResourceRepository
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.custom_view.image_editor_view.loadAssetBitmap
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp
import com.galsanor.accessoriesphotoedit.model.ResourceItemInRealm
import io.realm.RealmQuery
import q.c.p_2

/**
 * The store's lists of one FaceType, used by the face tools and the pick-item screen: its
 * categories in [categoriesView], and as thumbnails the chosen category's items, or the favourites,
 * in [itemsView]. A tap on an item picks it; a long press marks it as a favourite or takes the mark
 * off; [onListed] runs after each listing. The layouts give the lists their layout managers.
 */
class ResourceLists(
    private val repository: ResourceRepository,
    categoriesView: RecyclerView,
    itemsView: RecyclerView,
    private val onListed: () -> Unit = {},
    onPick: (ResourceItemInApp) -> Unit
) {

    private var faceType = FaceType.HAIR
    private var category: String? = null
    var favouritesOnly = false
        private set
    private val categoryAdapter = CategoryAdapter {
        category = it
        favouritesOnly = false
        loadItems()
    }
    private val itemAdapter = ItemAdapter(onPick, ::toggleFavourite)

    init {
        categoriesView.adapter = categoryAdapter
        itemsView.adapter = itemAdapter
    }

    /** Lists the categories of [faceType] and the first one's items. */
    fun show(faceType: FaceType) {
        this.faceType = faceType
        categoryAdapter.categories = repository.loadCategories(faceType).map { it.category }
        category = categoryAdapter.categories.firstOrNull()
        loadItems()
    }

    fun showFavourites(on: Boolean) {
        favouritesOnly = on
        loadItems()
    }

    private fun loadItems() {
        categoryAdapter.selected = if (favouritesOnly) null else category
        itemAdapter.items = repository.loadItems(faceType, if (favouritesOnly) null else category, favouritesOnly)
        onListed()
    }

    // Writes the item's new favourite mark to the store, then lists the items again
    private fun toggleFavourite(item: ResourceItemInApp) {
        if (item.id == 0) return
        val favourite = 1 - item.isFavourite
        p_2.m().k { realm ->
            RealmQuery(realm, ResourceItemInRealm::class.java).a("id", item.id).c().forEach {
                it.isFavourite = favourite
            }
        }
        loadItems()
    }

    private class CategoryAdapter(private val onChoose: (String) -> Unit) :
        RecyclerView.Adapter<CategoryAdapter.Holder>() {

        class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

        var categories: List<String> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var selected: String? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_resource_category, parent, false) as TextView
        )

        override fun getItemCount() = categories.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val category = categories[position]
            holder.view.text = category
            // The chosen category is marked with the active colour
            holder.view.setBackgroundColor(
                if (category == selected) ContextCompat.getColor(holder.view.context, R.color.colorButtonActive) else 0
            )
            holder.view.setOnClickListener { onChoose(category) }
        }
    }

    private class ItemAdapter(
        private val onPick: (ResourceItemInApp) -> Unit,
        private val onLongPick: (ResourceItemInApp) -> Unit
    ) : RecyclerView.Adapter<ItemAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val thumb: ImageView = view.findViewById(R.id.iv_resource_thumb)
            val none: TextView = view.findViewById(R.id.tv_resource_none)
            val favourite: ImageView = view.findViewById(R.id.iv_resource_favourite)
        }

        var items: List<ResourceItemInApp> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_resource, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // The "none" entry (id 0) has no art: it shows its label
            val none = item.id == 0
            holder.none.visibility = if (none) View.VISIBLE else View.GONE
            holder.thumb.setImageBitmap(
                if (none) null else loadAssetBitmap(holder.itemView.context, item.thumbnailLocation!!)
            )
            holder.favourite.visibility = if (item.isFavourite == 1) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { onPick(item) }
            holder.itemView.setOnLongClickListener {
                onLongPick(item)
                true
            }
        }
    }
}
