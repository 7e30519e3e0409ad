// Stand-in for Realm's Table (io.realm.internal): one model class's rows, kept in memory in
// insertion order. Its columns are the class's declared fields, read by reflection.
package io.realm.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Table {

    // This table's handle
    public final long a_4;
    // The store the table belongs to
    public final OsSharedRealm b;

    final List<Object> rows = new ArrayList<>();
    private final List<Field> columns = new ArrayList<>();

    Table(OsSharedRealm realm, Class<?> type) {
        b = realm;
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        a_4 = OsSharedRealm.put(this);
    }

    /** Starts a query over every row of the table; returns the query's handle. */
    public static long nativeWhere(long tablePtr) {
        Table table = (Table) OsSharedRealm.get(tablePtr);
        return OsSharedRealm.put(new ArrayList<>(table.rows));
    }

    /** The key of the column named [name]. */
    public long getColumnKey(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equals(name)) return i;
        }
        throw new IllegalArgumentException("No field " + name);
    }

    Object value(Object row, long columnKey) {
        try {
            return columns.get((int) columnKey).get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds [row] after the existing rows. */
    public void add(Object row) {
        rows.add(row);
    }
}
