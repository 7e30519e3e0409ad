// Stand-in for Realm's RealmObjectSchema (shortened name q.c.z): a model class's table and the
// columns of its fields.
package q.c;

import io.realm.RealmFieldType;
import io.realm.internal.Table;
import q.c.n0.s.c;

public final class z {

    // The class's table
    public final Table c_3;

    z(Table table) {
        c_3 = table;
    }

    /** The column of [field]; the field's type is not checked against [type]. */
    public c a(String field, RealmFieldType type) {
        return new c(c_3, c_3.getColumnKey(field));
    }
}
