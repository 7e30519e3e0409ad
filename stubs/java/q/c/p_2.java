// Stand-in for Realm's Realm class (shortened name q.c.p_2): the app's one in-memory store, its
// schema and its write transactions. Stored objects are kept as they are, so setting a field on
// one inside a transaction is the write.
package q.c;

import io.realm.internal.OsSharedRealm;

public final class p_2 {

    private static p_2 instance;

    /** The default store, made empty on first use. */
    public static synchronized p_2 m() {
        if (instance == null) instance = new p_2();
        return instance;
    }

    public final OsSharedRealm e = new OsSharedRealm();
    public final Schema k = new Schema();
    private boolean inTransaction;

    /** Checks the store can be used; an in-memory store always can. */
    public void c() {
    }

    /** Runs [transaction]; objects may be inserted or changed only inside it. */
    public void k(Transaction transaction) {
        inTransaction = true;
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
    }

    /** Adds [object] to its class's table, after the rows already there. */
    public void insert(w_2 object) {
        if (!inTransaction) throw new IllegalStateException("insert outside a transaction");
        e.table(object.getClass()).add(object);
    }

    /** A unit of writes run by [k]. */
    public interface Transaction {
        void execute(p_2 realm);
    }

    /** The store's schema: one object schema per model class. */
    public final class Schema {
        public z c(Class<? extends w_2> type) {
            return new z(e.table(type));
        }
    }
}
