// Stand-in for Realm's RealmResults (shortened name q.c.a0): the results of a query on one
// model class.
package q.c;

import io.realm.internal.OsResults;

public final class a0<E extends w_2> extends m_2<E> {

    public a0(p_2 realm, OsResults results, Class<E> clazz) {
        super(realm, results);
    }
}
