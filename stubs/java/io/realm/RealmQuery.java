// Stand-in for Realm's RealmQuery (io.realm), not the real library: only the members this app calls.
package io.realm;

/** A query over all stored objects of one class. */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        for (Object object : Realm.table(clazz)) {
            results.add(clazz.cast(object));
        }
        return results;
    }
}
