// Stand-in for Realm's OsSharedRealm (io.realm.internal): the open store, holding one in-memory
// Table per model class. Realm's native pointers are handles into a plain Java list here.
package io.realm.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OsSharedRealm {

    // Handle n points at handles.get(n - 1); 0 stays "no object".
    private static final List<Object> handles = new ArrayList<>();

    static synchronized long put(Object object) {
        handles.add(object);
        return handles.size();
    }

    static synchronized Object get(long handle) {
        return handles.get((int) handle - 1);
    }

    private final long nativePtr = put(this);
    private final Map<Class<?>, Table> tables = new LinkedHashMap<>();

    public long getNativePtr() {
        return nativePtr;
    }

    /** The table holding the rows of [type], made empty on first use. */
    public synchronized Table table(Class<?> type) {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table(this, type);
            tables.put(type, table);
        }
        return table;
    }
}
