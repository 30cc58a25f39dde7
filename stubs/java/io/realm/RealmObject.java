// Stand-in for Realm's RealmObject (io.realm), not the real library: only the members this app calls.
package io.realm;

/** Base class of the objects kept in the Realm stand-in's store. */
public abstract class RealmObject {
    public RealmObject() {
    }
}
