package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm (io.realm.Realm): an in-memory object store that lives as long as the app
 * process. Real Realm's native library loads only on Android, so this replacement keeps the stored
 * objects per class, keyed by the field marked @PrimaryKey, and finds them by Java field name. A
 * managed object handed out by a query is the stored instance itself, so a change made to it
 * inside a transaction stays; copyFromRealm gives detached deep copies. There is one store and one
 * write transaction for the whole process (callers use Realm on the main thread only).
 * Realm.init with another Application (a new process, e.g. a new Robolectric test) starts an
 * empty store.
 */
public class Realm implements Closeable {

    /** Runs inside {@link #executeTransaction(Transaction)}. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();
    private static boolean inTransaction;
    /** Store contents when the current transaction began, for cancelTransaction. */
    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
    private static Map<RealmObject, Object[]> savedValues;

    private boolean closed;

    private Realm() {
    }

    public static void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != appContext) {
            applicationContext = appContext;
            tables.clear();
            inTransaction = false;
            savedTables = null;
            savedValues = null;
        }
    }

    public static Realm getDefaultInstance() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            List<Field> fields = fields(table.getKey());
            for (RealmObject object : table.getValue().values()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    Object value = get(fields.get(i), object);
                    values[i] = value instanceof RealmList ? new RealmList<>(((RealmList<?>) value).toArray()) : value;
                }
                savedValues.put(object, values);
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        savedTables = null;
        savedValues = null;
    }

    /**
     * Puts back the store as it was when the transaction began: objects added since are deleted,
     * deleted ones come back, and the stored objects get their field values back.
     */
    public void cancelTransaction() {
        checkInTransaction();
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
            for (RealmObject object : table.values()) {
                object.realm$deleted = !savedValues.containsKey(object);
            }
        }
        tables.clear();
        tables.putAll(savedTables);
        for (Map.Entry<RealmObject, Object[]> saved : savedValues.entrySet()) {
            RealmObject object = saved.getKey();
            List<Field> fields = fields(object.getClass());
            for (int i = 0; i < fields.size(); i++) {
                set(fields.get(i), object, saved.getValue()[i]);
            }
            object.realm$deleted = false;
        }
        inTransaction = false;
        savedTables = null;
        savedValues = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    /**
     * Stores a copy of the object (and of the objects it links to), or updates the stored object
     * with the same primary key, and returns the stored (managed) object. A class without a
     * primary key gets a new stored object each time.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return copyIn(object, true, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyIn(object, true, done));
        }
        return managed;
    }

    /**
     * Like copyToRealmOrUpdate, but a primary key that is already stored is an error.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return copyIn(object, false, new IdentityHashMap<Object, Object>());
    }

    /**
     * Returns a detached deep copy of a managed object; changing it does not touch the store.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        if (!object.realm$managed || object.realm$deleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return copyOut(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /**
     * Deletes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        LinkedHashMap<Object, RealmObject> table = tables.remove(clazz);
        if (table != null) {
            for (RealmObject object : table.values()) {
                object.realm$deleted = true;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, new ArrayList<Object[]>());
    }

    /* Used by RealmQuery, RealmResults and RealmObject */

    /**
     * The stored objects of the class whose fields equal the given values; each condition is
     * {Field, value}.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> find(Class<E> clazz, List<Object[]> conditions) {
        checkOpen();
        List<E> found = new ArrayList<>();
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            return found;
        }
        for (RealmObject object : table.values()) {
            boolean matches = true;
            for (Object[] condition : conditions) {
                if (!same(get((Field) condition[0], object), condition[1])) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add((E) object);
            }
        }
        return found;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in class " + clazz.getSimpleName() + ".");
    }

    static void deleteObject(RealmObject object) {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
        if (table != null && table.get(object.realm$key) == object) {
            table.remove(object.realm$key);
        }
        object.realm$deleted = true;
    }

    /* Copying */

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyIn(E source, boolean update, IdentityHashMap<Object, Object> done) {
        if (source.realm$managed && !source.realm$deleted) {
            return source;
        }
        if (done.containsKey(source)) {
            return (E) done.get(source);
        }
        Class<?> clazz = source.getClass();
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        Field primaryKey = primaryKey(clazz);
        Object key = primaryKey != null ? get(primaryKey, source) : new Object();
        RealmObject target = table.get(key);
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        if (target == null) {
            target = newInstance(clazz);
            target.realm$key = key;
            target.realm$managed = true;
            table.put(key, target);
        }
        done.put(source, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, source);
            if (value instanceof RealmObject) {
                value = copyIn((RealmObject) value, update, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmObject ? copyIn((RealmObject) element, update, done) : element);
                }
                value = list;
            } else {
                value = copyValue(value);
            }
            set(field, target, value);
        }
        return (E) target;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOut(E source, IdentityHashMap<Object, Object> done) {
        if (done.containsKey(source)) {
            return (E) done.get(source);
        }
        Object copy = newInstance(source.getClass());
        done.put(source, copy);
        for (Field field : fields(source.getClass())) {
            Object value = get(field, source);
            if (value instanceof RealmObject) {
                value = copyOut(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmObject ? copyOut(element, done) : element);
                }
                value = list;
            } else {
                value = copyValue(value);
            }
            set(field, copy, value);
        }
        return (E) copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /* Reflection */

    /**
     * The stored fields of a model class: its own and its superclasses' up to RealmObject, without
     * static, transient, final and @Ignore fields.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = fieldCache.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)
                            || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            fieldCache.put(clazz, fields);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + ": it needs a no-argument constructor.", e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Field equality as a query sees it: numbers by value, whatever their boxed type.
     */
    private static boolean same(Object actual, Object wanted) {
        if (actual instanceof Number && wanted instanceof Number) {
            if (actual instanceof Double || actual instanceof Float || wanted instanceof Double || wanted instanceof Float) {
                return ((Number) actual).doubleValue() == ((Number) wanted).doubleValue();
            }
            return ((Number) actual).longValue() == ((Number) wanted).longValue();
        }
        return actual == null ? wanted == null : actual.equals(wanted);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
