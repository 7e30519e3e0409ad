/*
 * Reads resource categories and items for a FaceType from Realm and turns them into
 * ResourceCategoryInApp and ResourceItemInApp objects. Both methods query through the realm field,
 * which is set up once from p_2.m(), and filter on the string column parentCategory. Each then
 * walks the results in order and copies the needed getters into a new ArrayList, which is empty
 * when nothing matches. loadItems chooses its query from category and favouritesOnly. For some
 * face types it also puts a fixed entry ahead of the query results.
 */
package app.editor.support;

import com.galsanor.accessoriesphotoedit.model.ResourceCategoryInApp;
import com.galsanor.accessoriesphotoedit.model.ResourceCategoryInRealm;
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp;
import com.galsanor.accessoriesphotoedit.model.ResourceItemInRealm;

import app.common.model.FaceType;

import io.realm.RealmFieldType;
import io.realm.RealmQuery;
import io.realm.internal.OsResults;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.Table;
import io.realm.internal.TableQuery;
import io.realm.internal.core.DescriptorOrdering;

import java.util.ArrayList;

import q.c.a0;
import q.c.m_2;
import q.c.n0.s.c;
import q.c.p_2;
import q.c.w_2;
import q.c.z;

public final class RealmResourceRepository implements ResourceRepository {

    /**
     * Created when the repository is constructed; both load methods run every query against this
     * one instance.
     */
    public final p_2 realm = p_2.m();

    @Override
    public ArrayList<ResourceCategoryInApp> loadCategories(FaceType parentCategory) {
        ArrayList<ResourceCategoryInApp> categories = new ArrayList<ResourceCategoryInApp>();

        // Query all categories whose parentCategory equals the given one
        realm.c();
        // Nothing is added to this ordering before it reaches nativeCreateResults, so this code
        // requests no sort.
        DescriptorOrdering ordering = new DescriptorOrdering();
        z objectSchema;
        TableQuery tableQuery;
        if (!w_2.class.isAssignableFrom(ResourceCategoryInRealm.class)) {
            objectSchema = null;
            tableQuery = null;
        } else {
            objectSchema = realm.k.c(ResourceCategoryInRealm.class);
            Table table = objectSchema.c_3;
            // The table query is built only in the branch where ResourceCategoryInRealm is
            // assignable to w_2; the native where handle covers the whole table before filtering.
            long nativeWhere = table.nativeWhere(table.a_4);
            tableQuery = new TableQuery(table.b, table, nativeWhere);
        }
        // The column is compared with the enum constant's name, so FaceType.TATTOO matches rows
        // whose parentCategory is the string "TATTOO".
        String parentCategoryName = parentCategory.name();
        realm.c();
        // The parentCategory column is resolved as STRING, and its column keys and table pointers
        // are what nativeEqual needs to address the column.
        c fieldDescriptor = objectSchema.a("parentCategory", RealmFieldType.STRING);
        long[] columnKeys = fieldDescriptor.d();
        long[] tablePointers = fieldDescriptor.e();
        // The final true makes the string comparison case-sensitive, so "tattoo" would not match
        // "TATTOO".
        tableQuery.nativeEqual(tableQuery.b, columnKeys, tablePointers, parentCategoryName, true);
        tableQuery.c = false;
        realm.c();
        OsSharedRealm sharedRealm = realm.e;
        tableQuery.a();
        long nativeResultsPtr = OsResults.nativeCreateResults(sharedRealm.getNativePtr(), tableQuery.b, ordering.a);
        OsResults results = new OsResults(sharedRealm, tableQuery.a, nativeResultsPtr);
        m_2 resourceCategories = new a0<>(realm, results, ResourceCategoryInRealm.class);
        resourceCategories.a.c();
        OsResults loadedResults = resourceCategories.d;
        // When loadedResults.e is false, the query is evaluated now and change listeners are
        // notified with 0 before the iteration below.
        if (!loadedResults.e) {
            OsResults.nativeEvaluateQueryIfNeeded(loadedResults.a_4, false);
            loadedResults.notifyChangeListeners(0L);
        }

        OsResults.a iterator = resourceCategories.new a();
        while (iterator.hasNext()) {
            // Only getCategory() is carried over; each matching row becomes one
            // ResourceCategoryInApp, in the order of the results.
            ResourceCategoryInRealm resourceCategoryInRealm = (ResourceCategoryInRealm) iterator.next();
            ResourceCategoryInApp resourceCategoryInApp = new ResourceCategoryInApp(
                    resourceCategoryInRealm.getCategory()
            );
            categories.add(resourceCategoryInApp);
        }

        return categories;
    }

    /**
     * Chooses one of three queries. When category is non-null, it uses a RealmQuery given
     * parentCategory and category, and favouritesOnly is ignored. When category is null and
     * favouritesOnly is true, it uses a RealmQuery given parentCategory and isFavourite with 1.
     * Otherwise it uses the same parentCategory-only table query as loadCategories.
     */
    @Override
    public ArrayList<ResourceItemInApp> loadItems(FaceType parentCategory, String category, boolean favouritesOnly) {
        final ArrayList<ResourceItemInApp> items = new ArrayList<ResourceItemInApp>();

        // For any face type other than TATTOO and ACCESSORIES, index 0 holds a fixed item with
        // "abc", "xxx" and 447. The list is then never empty for those types, and query items
        // start at index 1.
        if(parentCategory != FaceType.TATTOO && parentCategory != FaceType.ACCESSORIES) {
            items.add(new ResourceItemInApp(0, 0, 0, 0, 0, null, "abc", null, null, "xxx", 447, null));
        }

        m_2 filteredItems;

        if (category == null) {
            if (favouritesOnly) {
                realm.c();
                RealmQuery query = new RealmQuery(realm, ResourceItemInRealm.class);
                query.b("parentCategory", parentCategory.name());
                query.a("isFavourite", 1);
                filteredItems = query.c();
            } else {
                // Query all items whose parentCategory equals the given one
                realm.c();
                // Same steps as the category query in loadCategories, but applied to
                // ResourceItemInRealm.
                DescriptorOrdering ordering = new DescriptorOrdering();
                z objectSchema;
                TableQuery tableQuery;
                if (!w_2.class.isAssignableFrom(ResourceItemInRealm.class)) {
                    objectSchema = null;
                    tableQuery = null;
                } else {
                    objectSchema = realm.k.c(ResourceItemInRealm.class);
                    Table table = objectSchema.c_3;
                    long nativeWhere = table.nativeWhere(table.a_4);
                    tableQuery = new TableQuery(table.b, table, nativeWhere);
                }
                String parentCategoryName = parentCategory.name();
                realm.c();
                c fieldDescriptor = objectSchema.a("parentCategory", RealmFieldType.STRING);
                long[] columnKeys = fieldDescriptor.d();
                long[] tablePointers = fieldDescriptor.e();
                tableQuery.nativeEqual(tableQuery.b, columnKeys, tablePointers, parentCategoryName, true);
                tableQuery.c = false;
                realm.c();
                OsSharedRealm sharedRealm = realm.e;
                tableQuery.a();
                long nativeResultsPtr = OsResults.nativeCreateResults(sharedRealm.getNativePtr(), tableQuery.b, ordering.a);
                OsResults results = new OsResults(sharedRealm, tableQuery.a, nativeResultsPtr);
                filteredItems = new a0<>(realm, results, ResourceItemInRealm.class);
                filteredItems.a.c();
                OsResults loadedResults = filteredItems.d;
                // Same evaluation step as in loadCategories: results with e false are evaluated
                // and listeners notified with 0 before iterating.
                if (!loadedResults.e) {
                    OsResults.nativeEvaluateQueryIfNeeded(loadedResults.a_4, false);
                    loadedResults.notifyChangeListeners(0L);
                }
            }
        } else {
            realm.c();
            RealmQuery query = new RealmQuery(realm, ResourceItemInRealm.class);
            query.b("parentCategory", parentCategory.name());
            query.b("category", category);
            filteredItems = query.c();
        }

        OsResults.a iterator = filteredItems.new a();
        while (iterator.hasNext()) {

            ResourceItemInRealm resourceItemInRealm = (ResourceItemInRealm) iterator.next();

            // Nine Realm getters fill the first nine arguments. The tenth is always null and the
            // eleventh always 512, where the fixed entry uses "xxx" and 447 in those places.
            ResourceItemInApp resourceItemInApp = new ResourceItemInApp(
                    resourceItemInRealm.getId(),
                    resourceItemInRealm.isNew(),
                    resourceItemInRealm.isPremium(),
                    resourceItemInRealm.isShow(),
                    resourceItemInRealm.isFavourite(),
                    resourceItemInRealm.getCategory(),
                    resourceItemInRealm.getResourceLocation(),
                    resourceItemInRealm.getThumbnailLocation(),
                    resourceItemInRealm.getResourceBitmapInBytes(),
                    null,
                    512,
                    null);

            // Query items are appended in result order after any fixed entry added at the start.
            items.add(resourceItemInApp);
        }

        return items;
    }
}
