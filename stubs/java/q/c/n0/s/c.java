// Stand-in for Realm's FieldDescriptor (shortened name q.c.n0.s.c): the column a query condition
// names, with the table it is in.
package q.c.n0.s;

import io.realm.internal.Table;

public final class c {

    private final long[] columnKeys;
    private final long[] tablePtrs;

    public c(Table table, long columnKey) {
        columnKeys = new long[] {columnKey};
        tablePtrs = new long[] {table.a_4};
    }

    /** The column keys along the field's path. */
    public long[] d() {
        return columnKeys;
    }

    /** The handles of the tables along the field's path. */
    public long[] e() {
        return tablePtrs;
    }
}
