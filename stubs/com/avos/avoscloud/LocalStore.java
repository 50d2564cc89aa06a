// Part of the in-process replacement of the cloud store's SDK: the one store (rows by class and objectId, relations, passwords, current user).
package com.avos.avoscloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class LocalStore {
    static final Object LOCK = new Object();
    private static final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
    private static final Map<String, Set<Ref>> relations = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    /**
     * Kept only in this static field, so the logged-in user is lost when the process ends, unlike
     * the SDK, which stores the current user on the device so it survives a restart.
     */
    static volatile AVUser currentUser;
    private static volatile String fileServer;

    private LocalStore() {
    }

    // A pointer as stored: class name + objectId
    static final class Ref {
        final String className;
        final String id;

        Ref(String className, String id) {
            this.className = className;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ref && ((Ref) o).className.equals(className) && Objects.equals(((Ref) o).id, id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(className, id);
        }
    }

    /** Base URL of the HTTP server that serves saved files; file urls become baseUrl/files/objectId/name. */
    public static void setFileServer(String baseUrl) {
        fileServer = baseUrl;
    }

    /** Local path of a saved file (class "_File"), or null. */
    public static String filePath(String objectId) {
        synchronized (LOCK) {
            Map<String, Object> row = row("_File", objectId);
            return row == null ? null : (String) row.get("path");
        }
    }

    /** Empties the store and logs the current user out (the file server stays). */
    public static void reset() {
        synchronized (LOCK) {
            tables.clear();
            relations.clear();
            passwords.clear();
            currentUser = null;
        }
    }

    static Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> table = tables.get(className);
        if (table == null) {
            tables.put(className, table = new LinkedHashMap<>());
        }
        return table;
    }

    static Map<String, Object> row(String className, String id) {
        return id == null ? null : table(className).get(id);
    }

    static String newId(Map<String, ?> table) {
        String id;
        do {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            id = sb.toString();
        } while (table.containsKey(id));
        return id;
    }

    static void remove(String className, String id) {
        table(className).remove(id);
        String prefix = className + "/" + id + "/";
        for (Iterator<String> it = relations.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith(prefix)) it.remove();
        }
    }

    // Objects and files as pointers; other values as they are
    static Object ref(Object value) {
        if (value instanceof AVObject) {
            return new Ref(((AVObject) value).className, ((AVObject) value).objectId);
        }
        if (value instanceof AVFile) {
            return new Ref("_File", ((AVFile) value).getObjectId());
        }
        return value;
    }

    static boolean same(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        if (stored instanceof Ref && wanted instanceof Ref) {
            return Objects.equals(((Ref) stored).id, ((Ref) wanted).id);
        }
        return stored != null && stored.equals(wanted);
    }

    static Number add(Object value, int amount) {
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue() + amount;
        }
        long sum = (value instanceof Number ? ((Number) value).longValue() : 0) + amount;
        return sum == (int) sum ? (Number) (int) sum : (Number) sum;
    }

    static Set<Ref> relation(String className, String id, String key) {
        String k = className + "/" + id + "/" + key;
        Set<Ref> set = relations.get(k);
        if (set == null) {
            relations.put(k, set = new LinkedHashSet<>());
        }
        return set;
    }

    static Set<Ref> relationOf(String className, String id, String key) {
        Set<Ref> set = relations.get(className + "/" + id + "/" + key);
        return set == null ? Collections.<Ref>emptySet() : set;
    }

    static void setPassword(String userId, String password) {
        passwords.put(userId, password);
    }

    static String password(String userId) {
        return passwords.get(userId);
    }

    static String fileUrl(String objectId, String name, String path) {
        String server = fileServer;
        if (server != null && objectId != null) {
            return server + "/files/" + objectId + "/" + Uri.encode(new File(name).getName());
        }
        return "file://" + path;
    }

    interface Work<R> {
        R run() throws AVException;
    }

    interface Done<R> {
        void done(R result, AVException e);
    }

    // Does the work now, then hands the result to the main thread, after the caller returns
    static <R> void async(Work<R> work, Done<R> done) {
        // The work runs on the caller's thread before async returns, so every ...InBackground
        // method blocks its caller, unlike the SDK, which sends the request from a worker thread;
        // only the callback is deferred.
        R result = null;
        AVException error = null;
        try {
            result = work.run();
        } catch (AVException e) {
            error = e;
        }
        if (done != null) {
            final R r = result;
            final AVException e = error;
            new Handler(Looper.getMainLooper()).post(() -> done.done(r, e));
        }
    }
}
