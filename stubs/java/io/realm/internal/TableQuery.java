// Stand-in for Realm's TableQuery (io.realm.internal): the query's handle points at the rows still
// matching, and each equality condition drops the rows that fail it, keeping store order.
package io.realm.internal;

import java.util.List;

public final class TableQuery {

    // The table queried
    public final Table a;
    // This query's handle
    public final long b;
    // Whether the query has been checked
    public boolean c = true;

    public TableQuery(OsSharedRealm context, Table table, long nativeQueryPtr) {
        a = table;
        b = nativeQueryPtr;
    }

    /** Checks the query; there is nothing to check in memory. */
    public void a() {
        c = true;
    }

    /** Keeps the rows whose string column equals [value]. */
    public static void nativeEqual(long queryPtr, long[] columnKeys, long[] tablePtrs, String value, boolean caseSensitive) {
        Table table = (Table) OsSharedRealm.get(tablePtrs[tablePtrs.length - 1]);
        long column = columnKeys[columnKeys.length - 1];
        rows(queryPtr).removeIf(row -> {
            Object cell = table.value(row, column);
            if (cell == null || value == null) return cell != value;
            return caseSensitive ? !value.equals(cell) : !value.equalsIgnoreCase((String) cell);
        });
    }

    /** Keeps the rows whose integer column equals [value]. */
    public static void nativeEqual(long queryPtr, long[] columnKeys, long[] tablePtrs, long value) {
        Table table = (Table) OsSharedRealm.get(tablePtrs[tablePtrs.length - 1]);
        long column = columnKeys[columnKeys.length - 1];
        rows(queryPtr).removeIf(row -> ((Number) table.value(row, column)).longValue() != value);
    }

    @SuppressWarnings("unchecked")
    static List<Object> rows(long queryPtr) {
        return (List<Object>) OsSharedRealm.get(queryPtr);
    }
}
