// Part of the in-process replacement of the cloud store's SDK: a query over one class (or one relation) of the store.
package com.avos.avoscloud;

import com.avos.avoscloud.LocalStore.Ref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy {
        NETWORK_ELSE_CACHE
    }

    interface Condition {
        boolean test(String className, Map<String, Object> row);
    }

    final String className;
    final List<Condition> conditions = new ArrayList<>();
    private final List<String> descending = new ArrayList<>();
    /**
     * Unlike the cloud service, which caps a query with no limit set at 100 results, a negative
     * limit here returns every match.
     */
    private int limit = -1;
    // Results are made as this class (null: the registered one)
    Class<?> resultClass;
    // When set, each result is the object this pointer of the matching row points at
    String selectKey;
    AVObject relationOwner;
    String relationKey;

    public AVQuery(String className) {
        this.className = className;
    }

    // Plain values are compared by value (numbers numerically), pointers by objectId; a relation holding the object matches too
    public AVQuery<T> whereEqualTo(String key, Object value) {
        Object wanted = LocalStore.ref(value);
        conditions.add((cls, row) -> LocalStore.same(row.get(key), wanted) || wanted instanceof Ref
                && LocalStore.relationOf(cls, (String) row.get("objectId"), key).contains(wanted));
        return this;
    }

    public AVQuery<T> whereContains(String key, String substring) {
        conditions.add((cls, row) -> row.get(key) instanceof String && ((String) row.get(key)).contains(substring));
        return this;
    }

    public AVQuery<T> whereExists(String key) {
        conditions.add((cls, row) -> row.get(key) != null);
        return this;
    }

    // Pointers are always resolved from the store when read
    public AVQuery<T> include(String key) {
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descending.clear();
        descending.add(key);
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        descending.add(key);
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * The policy is ignored: every query reads the in-process store directly, with no cache.
     */
    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        query.conditions.add((cls, row) -> {
            for (AVQuery<T> q : queries) {
                if (q.matches(cls, row)) return true;
            }
            return false;
        });
        return query;
    }

    boolean matches(String cls, Map<String, Object> row) {
        for (Condition c : conditions) {
            if (!c.test(cls, row)) return false;
        }
        return true;
    }

    private String targetClass() {
        if (relationOwner == null) return className;
        Set<Ref> set = LocalStore.relationOf(relationOwner.className, relationOwner.objectId, relationKey);
        return set.isEmpty() ? null : set.iterator().next().className;
    }

    // Matching rows in insertion order (call under the store lock)
    private List<Map<String, Object>> rows(String cls) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (cls == null) return rows;
        Set<Ref> only = relationOwner == null ? null
                : LocalStore.relationOf(relationOwner.className, relationOwner.objectId, relationKey);
        for (Map<String, Object> row : LocalStore.table(cls).values()) {
            if ((only == null || only.contains(new Ref(cls, (String) row.get("objectId")))) && matches(cls, row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }

    T toResult(String cls, Map<String, Object> row) {
        if (selectKey == null) return AVObject.load(cls, (String) row.get("objectId"), resultClass);
        Ref target = (Ref) row.get(selectKey);
        return AVObject.load(target.className, target.id, resultClass);
    }

    public List<T> find() {
        synchronized (LocalStore.LOCK) {
            String cls = targetClass();
            List<Map<String, Object>> rows = rows(cls);
            Collections.sort(rows, (a, b) -> {
                for (String key : descending) {
                    int c = compare(b.get(key), a.get(key));
                    if (c != 0) return c;
                }
                return 0;
            });
            List<T> results = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                if (limit >= 0 && results.size() >= limit) break;
                results.add(toResult(cls, row));
            }
            return results;
        }
    }

    public T getFirst() {
        List<T> results = find();
        return results.isEmpty() ? null : results.get(0);
    }

    public T get(String objectId) throws AVException {
        synchronized (LocalStore.LOCK) {
            String cls = targetClass();
            Map<String, Object> row = cls == null ? null : LocalStore.row(cls, objectId);
            if (row == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object.");
            return toResult(cls, row);
        }
    }

    public int count() {
        synchronized (LocalStore.LOCK) {
            return rows(targetClass()).size();
        }
    }

    public void findInBackground(FindCallback<T> callback) {
        LocalStore.async(this::find, callback::done);
    }

    public void getInBackground(String objectId, GetCallback<T> callback) {
        LocalStore.async(() -> get(objectId), callback::done);
    }

    public void countInBackground(CountCallback callback) {
        LocalStore.async(this::count, (n, e) -> callback.done(n == null ? 0 : n, e));
    }
}
