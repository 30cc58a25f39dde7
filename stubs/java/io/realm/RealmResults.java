// Stand-in for Realm's RealmResults (io.realm), not the real library: only the members this app calls.
package io.realm;

import java.util.ArrayList;

/** The objects a query found, as a list taken when the query ran. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean deleted = !isEmpty();
        for (E object : this) {
            Realm.table(object.getClass()).remove(object);
        }
        clear();
        return deleted;
    }
}
