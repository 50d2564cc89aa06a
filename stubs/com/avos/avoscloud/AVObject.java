// Part of the in-process replacement of the cloud store's SDK: an object of the store, a local view of one stored row.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.LocalStore.Ref;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AVObject implements Parcelable {
    static final Map<String, Class<?>> SUBCLASSES = new ConcurrentHashMap<>();

    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    // Values as put (objects, files) or as read from the store (pointers as Ref)
    final Map<String, Object> data = new HashMap<>();
    private final Set<String> dirty = new HashSet<>();
    private final Map<String, Integer> increments = new HashMap<>();
    private final List<Object[]> relationOps = new ArrayList<>();

    public AVObject() {
        className = classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    static String classNameOf(Class<?> c) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            AVClassName name = k.getAnnotation(AVClassName.class);
            if (name != null) return name.value();
        }
        return c.getSimpleName();
    }

    public static void registerSubclass(Class<? extends AVObject> clazz) {
        SUBCLASSES.put(classNameOf(clazz), clazz);
    }

    // A new instance of the class registered for className (or of as, when that is narrower)
    static AVObject instance(String className, Class<?> as) {
        Class<?> base = "_User".equals(className) ? AVUser.class : "_Status".equals(className) ? AVStatus.class : AVObject.class;
        Class<?> c = SUBCLASSES.get(className);
        if (c == null || !base.isAssignableFrom(c)) c = base;
        if (as != null && !as.isAssignableFrom(c)) c = as;
        if (c == AVObject.class) return new AVObject(className);
        try {
            AVObject o = (AVObject) c.newInstance();
            o.className = className;
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // The stored row as an instance; a bare pointer when the row is gone
    @SuppressWarnings("unchecked")
    static <T extends AVObject> T load(String className, String id, Class<?> as) {
        synchronized (LocalStore.LOCK) {
            AVObject o = instance(className, as);
            o.objectId = id;
            Map<String, Object> row = LocalStore.row(className, id);
            if (row != null) o.fill(row);
            return (T) o;
        }
    }

    void fill(Map<String, Object> row) {
        data.clear();
        dirty.clear();
        increments.clear();
        relationOps.clear();
        data.putAll(row);
        objectId = (String) data.remove("objectId");
        createdAt = (Date) data.remove("createdAt");
        updatedAt = (Date) data.remove("updatedAt");
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = instance(className, null);
        o.objectId = objectId;
        return o;
    }

    @SuppressWarnings("unchecked")
    public static <T extends AVObject> T createWithoutData(Class<T> clazz, String objectId) throws AVException {
        T o = (T) instance(classNameOf(clazz), clazz);
        o.objectId = objectId;
        return o;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    public void increment(String key, int amount) {
        data.put(key, LocalStore.add(data.get(key), amount));
        if (!dirty.contains(key)) {
            Integer pending = increments.get(key);
            increments.put(key, pending == null ? amount : pending + amount);
        }
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    /**
     * Unlike the SDK, a stored file reference is reloaded from its "_File" row on each call, and a
     * row that is gone gives null.
     */
    public AVFile getAVFile(String key) {
        Object v = data.get(key);
        if (v instanceof AVObject) v = LocalStore.ref(v);
        if (v instanceof Ref) return AVFile.load(((Ref) v).id);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    public <T extends AVObject> T getAVObject(String key) {
        return getAVObject(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key, Class<T> clazz) {
        Object v = data.get(key);
        if (v instanceof AVObject && ((AVObject) v).objectId != null) v = LocalStore.ref(v);
        if (v instanceof Ref) return load(((Ref) v).className, ((Ref) v).id, clazz);
        return v instanceof AVObject ? (T) v : null;
    }

    public <T extends AVUser> T getAVUser(String key) {
        return getAVObject(key, null);
    }

    public <T extends AVUser> T getAVUser(String key, Class<T> clazz) {
        return getAVObject(key, clazz);
    }

    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        return new AVRelation<>(this, key);
    }

    void relationOp(String key, AVObject target, boolean add) {
        relationOps.add(new Object[]{key, target, add});
    }

    // Writes the changed fields, pending increments and relation changes into the store
    public void save() {
        synchronized (LocalStore.LOCK) {
            Map<String, Map<String, Object>> table = LocalStore.table(className);
            Map<String, Object> row = objectId == null ? null : table.get(objectId);
            Date now = new Date();
            if (row == null) {
                if (objectId == null) objectId = LocalStore.newId(table);
                row = new HashMap<>();
                row.put("objectId", objectId);
                row.put("createdAt", now);
                table.put(objectId, row);
            }
            if ("_User".equals(className) && dirty.remove("password")) {
                LocalStore.setPassword(objectId, (String) data.remove("password"));
            }
            for (String key : dirty) {
                Object v = data.get(key);
                if (v instanceof AVObject && ((AVObject) v).objectId == null) ((AVObject) v).save();
                if (v instanceof AVFile) ((AVFile) v).save();
                if (v == null) row.remove(key);
                else row.put(key, LocalStore.ref(v));
            }
            for (Map.Entry<String, Integer> e : increments.entrySet()) {
                row.put(e.getKey(), LocalStore.add(row.get(e.getKey()), e.getValue()));
            }
            for (Object[] op : relationOps) {
                Set<Ref> set = LocalStore.relation(className, objectId, (String) op[0]);
                Ref target = (Ref) LocalStore.ref(op[1]);
                if ((Boolean) op[2]) set.add(target);
                else set.remove(target);
            }
            row.put("updatedAt", now);
            createdAt = (Date) row.get("createdAt");
            updatedAt = now;
            dirty.clear();
            increments.clear();
            relationOps.clear();
        }
    }

    // Reads the stored row back into this instance
    public AVObject fetch() throws AVException {
        synchronized (LocalStore.LOCK) {
            Map<String, Object> row = LocalStore.row(className, objectId);
            if (row == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object.");
            fill(row);
            return this;
        }
    }

    public void delete() {
        synchronized (LocalStore.LOCK) {
            LocalStore.remove(className, objectId);
        }
    }

    public void saveInBackground(SaveCallback callback) {
        LocalStore.async(() -> {
            save();
            return null;
        }, (r, e) -> callback.done(e));
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> void fetchInBackground(GetCallback<T> callback) {
        LocalStore.async(this::fetch, (r, e) -> callback.done((T) r, e));
    }

    public static void saveAllInBackground(List<? extends AVObject> objects, SaveCallback callback) {
        LocalStore.async(() -> {
            for (AVObject o : objects) o.save();
            return null;
        }, (r, e) -> callback.done(e));
    }

    public static void deleteAllInBackground(List<? extends AVObject> objects, DeleteCallback callback) {
        LocalStore.async(() -> {
            for (AVObject o : objects) o.delete();
            return null;
        }, (r, e) -> callback.done(e));
    }

    // Objects whose row is gone are handed back unfetched
    public static <T extends AVObject> void fetchAllInBackground(List<T> objects, FindCallback<T> callback) {
        LocalStore.async(() -> {
            List<T> fetched = new ArrayList<>(objects);
            synchronized (LocalStore.LOCK) {
                for (T o : fetched) {
                    Map<String, Object> row = LocalStore.row(o.className, o.objectId);
                    if (row != null) o.fill(row);
                }
            }
            return fetched;
        }, callback::done);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(className);
        out.writeString(objectId);
    }

    public static final Parcelable.Creator<AVObject> CREATOR = new Parcelable.Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel in) {
            return load(in.readString(), in.readString(), null);
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
