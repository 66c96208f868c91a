package io.realm;

/**
 * Stand-in for Realm's RealmObject, the base class of stored models. With the in-process Realm
 * replacement a managed object is the very instance kept in the store: a caller's changes to it
 * stay. The fields here are transient and declared on RealmObject, so Gson leaves them out.
 */
public abstract class RealmObject {

    /** Primary key value (or a private token when the class has none); set once managed. */
    transient Object realm$key;
    transient boolean realm$managed;
    transient boolean realm$deleted;

    /**
     * False once the object was deleted from the store; an unmanaged object is always valid.
     */
    public boolean isValid() {
        return !realm$deleted;
    }

    /**
     * Removes this managed object from the store; needs a write transaction.
     */
    public void deleteFromRealm() {
        if (!realm$managed || realm$deleted) {
            throw new IllegalStateException("Only valid managed objects can be deleted.");
        }
        Realm.deleteObject(this);
    }
}
