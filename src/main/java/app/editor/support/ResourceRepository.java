/*
 * Declares how editor resources are looked up: the categories under a FaceType, and the items
 * under a FaceType narrowed by an optional category name and a favourites flag.
 */
package app.editor.support;

import com.galsanor.accessoriesphotoedit.model.ResourceCategoryInApp;
import com.galsanor.accessoriesphotoedit.model.ResourceItemInApp;

import app.common.model.FaceType;

import java.util.ArrayList;

public interface ResourceRepository {

    ArrayList<ResourceCategoryInApp> loadCategories(FaceType parentCategory);

    ArrayList<ResourceItemInApp> loadItems(FaceType parentCategory, String category, boolean favouritesOnly);

}
