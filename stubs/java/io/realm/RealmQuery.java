// Stand-in for Realm's RealmQuery: equality conditions on one model class's fields, run over the
// in-memory store.
package io.realm;

import io.realm.internal.OsResults;
import io.realm.internal.Table;
import io.realm.internal.TableQuery;
import io.realm.internal.core.DescriptorOrdering;
import q.c.a0;
import q.c.n0.s.c;
import q.c.p_2;
import q.c.w_2;
import q.c.z;

public final class RealmQuery<E extends w_2> {

    private final p_2 realm;
    private final Class<E> clazz;
    private final z schema;
    private final TableQuery query;

    public RealmQuery(p_2 realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        schema = realm.k.c(clazz);
        Table table = schema.c_3;
        query = new TableQuery(table.b, table, Table.nativeWhere(table.a_4));
    }

    /** Keeps the objects whose int [field] equals [value]. */
    public RealmQuery<E> a(String field, int value) {
        c column = schema.a(field, RealmFieldType.INTEGER);
        TableQuery.nativeEqual(query.b, column.d(), column.e(), value);
        return this;
    }

    /** Keeps the objects whose String [field] equals [value], case-sensitive. */
    public RealmQuery<E> b(String field, String value) {
        c column = schema.a(field, RealmFieldType.STRING);
        TableQuery.nativeEqual(query.b, column.d(), column.e(), value, true);
        return this;
    }

    /** Runs the query: the matching objects in store order. */
    public a0<E> c() {
        long results = OsResults.nativeCreateResults(realm.e.getNativePtr(), query.b, new DescriptorOrdering().a);
        return new a0<>(realm, new OsResults(realm.e, query.a, results), clazz);
    }
}
