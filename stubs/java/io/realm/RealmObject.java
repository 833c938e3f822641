// Stand-in for the Realm mobile database's RealmObject: Realm is not served here,
// so objects live in the in-memory store kept by the stand-in Realm class.
package io.realm;

public abstract class RealmObject {

    /** Removes this object from the in-memory store (no-op if it isn't stored). */
    public void removeFromRealm() {
        Realm.removeStored(this);
    }
}
