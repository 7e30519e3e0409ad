// Stand-in for Realm's ordered result collection (shortened name q.c.m_2): a read-only list of
// the stored objects a query found, in store order.
package q.c;

import io.realm.internal.OsResults;
import java.util.AbstractList;

public abstract class m_2<E> extends AbstractList<E> {

    // The store the results come from
    public final p_2 a;
    // The result rows
    public final OsResults d;

    m_2(p_2 realm, OsResults results) {
        a = realm;
        d = results;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) d.get(index);
    }

    @Override
    public int size() {
        return d.size();
    }

    /** Walks these results in order. */
    public class a extends OsResults.a {
        public a() {
            super(m_2.this.d);
        }
    }
}
