// Stand-in for Realm (io.realm), not the real library: only the members this app calls.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One in-memory store (class -> objects) shared by the whole process; writes only inside a transaction. */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static Realm defaultInstance;

    private boolean inTransaction;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (defaultInstance == null) defaultInstance = new Realm();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // This stub commits in finally, so writes stay even when the transaction throws; Realm
            // cancels the transaction then.
            commitTransaction();
        }
    }

    /**
     * Returns the very objects given, not managed copies as Realm does.
     */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            table(object.getClass()).add(object);
            copied.add(object);
        }
        return copied;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static List<Object> table(Class<?> clazz) {
        List<Object> table = STORE.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            STORE.put(clazz, table);
        }
        return table;
    }
}
