package io.realm.internal;

/**
 * Stand-in for Realm's RealmObjectProxy, the interface of the managed subclasses that Realm's
 * bytecode generator writes. The in-process Realm replacement generates no such subclasses, so
 * nothing implements it; model constructors only test for it.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
