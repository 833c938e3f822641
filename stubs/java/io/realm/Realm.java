// Stand-in for the Realm mobile database: Realm is not served in a version with
// this API and its native core can't run here. One in-memory store per process,
// holding the very objects given to copyToRealm, guarded by a single lock.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static final Object LOCK = new Object();
    private static final List<RealmObject> STORE = new ArrayList<RealmObject>();

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** A snapshot of the stored objects of the given class, in insertion order. */
    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        List<E> found = new ArrayList<E>();
        synchronized (LOCK) {
            for (RealmObject obj : STORE) {
                if (clazz.isInstance(obj)) {
                    found.add(clazz.cast(obj));
                }
            }
        }
        return new RealmResults<E>(found);
    }

    public void beginTransaction() {
        // Every store operation is applied at once; nothing to open.
    }

    public void commitTransaction() {
        // Every store operation is applied at once; nothing to commit.
    }

    /** Stores the object itself (once) and returns it. */
    public <E extends RealmObject> E copyToRealm(E obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        // Stores obj itself and needs no transaction; Realm returns a managed copy and throws
        // outside a transaction.
        synchronized (LOCK) {
            if (indexOf(obj) < 0) {
                STORE.add(obj);
            }
        }
        return obj;
    }

    public void close() {
        // The store lives for the whole process; nothing to release.
    }

    static void removeStored(RealmObject obj) {
        synchronized (LOCK) {
            int i = indexOf(obj);
            if (i >= 0) {
                STORE.remove(i);
            }
        }
    }

    // Identity lookup; caller holds LOCK.
    private static int indexOf(RealmObject obj) {
        for (int i = 0; i < STORE.size(); i++) {
            if (STORE.get(i) == obj) {
                return i;
            }
        }
        return -1;
    }
}
