package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Realm's RealmResults: the objects a query found, as a read-only list. Like Realm's,
 * it is live: each read runs the query again on the in-process store, so deleted objects drop out
 * and new matches appear. Iterating goes over the matches found when the iteration starts.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions;

    RealmResults(Realm realm, Class<E> clazz, List<Object[]> conditions) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = conditions;
    }

    @Override
    public E get(int index) {
        return realm.find(clazz, conditions).get(index);
    }

    @Override
    public int size() {
        return realm.find(clazz, conditions).size();
    }

    @Override
    public Iterator<E> iterator() {
        final Iterator<E> found = realm.find(clazz, conditions).iterator();
        // Read-only, like the list itself.
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return found.hasNext();
            }

            @Override
            public E next() {
                return found.next();
            }
        };
    }

    /**
     * A query over these results: their conditions and any added to it.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, new ArrayList<>(conditions));
    }

    /**
     * Deletes every object in these results from the store; needs a write transaction. Returns
     * whether anything was deleted.
     */
    public boolean deleteAllFromRealm() {
        List<E> found = realm.find(clazz, conditions);
        for (E object : found) {
            Realm.deleteObject(object);
        }
        return !found.isEmpty();
    }
}
