/*
 * Checks RealmResourceRepository against the store filled from store.csv, so the expected ids and
 * names come from that file's rows. The tests cover category order per FaceType and which items
 * lead each list. They also check that a favourite flag written in a transaction shows up in later
 * reads. The last test sets the flag back afterwards.
 */
package app.editor.support

import app.common.model.FaceType
import com.galsanor.accessoriesphotoedit.model.ResourceItemInRealm
import io.realm.RealmQuery
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q.c.p_2

/** The store as the app fills it at start (assets/resources/store.csv), read as the editor does. */
@RunWith(RobolectricTestRunner::class)
class RealmResourceRepositoryTest {

    /**
     * JUnit creates a new test class instance for each test, so each test gets its own repository.
     */
    private val repository = RealmResourceRepository()

    /**
     * Compares only ids, in the order loadItems returns them.
     */
    private fun ids(type: FaceType, category: String?, favouritesOnly: Boolean) =
        repository.loadItems(type, category, favouritesOnly).map { it.id }

    @Test
    fun categoriesPerFaceTypeInStoreOrder() {
        assertEquals(listOf("Short", "Long"), repository.loadCategories(FaceType.HAIR).map { it.category })
        assertEquals(listOf("Tribal", "Script"), repository.loadCategories(FaceType.TATTOO).map { it.category })
    }

    @Test
    fun itemsLeadWithTheNoneEntryExceptForTattooAndAccessories() {
        // A null category returns every HAIR item after the leading entry 0.
        assertEquals(listOf(0, 1, 2, 3, 4, 5), ids(FaceType.HAIR, null, false))
        assertEquals(listOf(0, 6, 7), ids(FaceType.BEARD, "Full", false))
        assertEquals(listOf(12, 13), ids(FaceType.ACCESSORIES, "Sunglasses", false))
        assertEquals(listOf(14, 15, 16, 17), ids(FaceType.TATTOO, null, false))
        // The match is case-sensitive, and the none entry stays when nothing matches.
        assertEquals(listOf(0), ids(FaceType.HAIR, "long", false))
    }

    @Test
    fun aFavouriteWrittenInATransactionShowsInTheFavourites() {
        assertEquals(listOf(0), ids(FaceType.MUSCLE, null, true))
        // Finds item 19 by its "id" field and sets isFavourite inside the store's write block.
        val mark = { value: Int ->
            p_2.m().k { realm ->
                RealmQuery(realm, ResourceItemInRealm::class.java).a("id", 19).c().forEach { it.isFavourite = value }
            }
        }
        mark(1)
        assertEquals(listOf(0, 19), ids(FaceType.MUSCLE, null, true))
        // With a category, favouritesOnly is not applied.
        assertEquals(listOf(0, 18, 19), ids(FaceType.MUSCLE, "Arms", true))
        // Clears the flag again, so item 19 is no longer a favourite for later reads.
        mark(0)
    }
}
