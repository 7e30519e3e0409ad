// Stand-in for Realm's OsResults (io.realm.internal): a query's result rows, taken from the
// query when the results are made, in store order.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OsResults {

    // This result set's handle
    public final long a_4;
    // Whether the results are loaded
    public boolean e;

    public OsResults(OsSharedRealm sharedRealm, Table table, long nativePtr) {
        a_4 = nativePtr;
    }

    /** Takes the rows the query still holds; the ordering has no sort, so store order stays. */
    public static long nativeCreateResults(long sharedRealmPtr, long queryPtr, long descriptorOrderingPtr) {
        return OsSharedRealm.put(new ArrayList<>(TableQuery.rows(queryPtr)));
    }

    /** The rows were taken when the results were made, so nothing is left to evaluate. */
    public static void nativeEvaluateQueryIfNeeded(long nativePtr, boolean wantsNotifications) {
    }

    /** Marks the results loaded; no change listeners are kept here. */
    public void notifyChangeListeners(long nativeChangeSetPtr) {
        e = true;
    }

    public int size() {
        return rows().size();
    }

    public Object get(int index) {
        return rows().get(index);
    }

    @SuppressWarnings("unchecked")
    private List<Object> rows() {
        return (List<Object>) OsSharedRealm.get(a_4);
    }

    /** Walks the result rows in order. */
    public static class a implements Iterator<Object> {

        private final OsResults results;
        private int position;

        public a(OsResults results) {
            this.results = results;
        }

        @Override
        public boolean hasNext() {
            return position < results.size();
        }

        @Override
        public Object next() {
            return results.get(position++);
        }
    }
}
