package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmList: the list type of a model's to-many field. In the in-process
 * Realm replacement it is a plain ArrayList; Realm copies its elements when the owning object is
 * copied into or out of the store.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        for (E object : objects) {
            add(object);
        }
    }
}
