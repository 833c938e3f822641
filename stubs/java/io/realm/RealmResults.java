// Stand-in for the Realm mobile database's RealmResults: a plain list snapshot
// of objects taken from the stand-in in-memory store.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    RealmResults(Collection<? extends E> items) {
        super(items);
    }

    /** The snapshot is always fully loaded. */
    public boolean load() {
        return true;
    }
}
