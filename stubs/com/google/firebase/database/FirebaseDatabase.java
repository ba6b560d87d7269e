// Stand-in for Firebase Realtime Database: one in-memory tree per process, with value listeners.
// Tests read and write it through the same calls the app makes: getInstance().f(path).l(value) and .b(listener).
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Root of the tree: null, String, Boolean, Long, Double or TreeMap; never changed in place. */
    private Object root;
    private long lastKey;
    private final List<Map.Entry<String, ValueEventListener>> listeners = new CopyOnWriteArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The tree lives in memory only; there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** getReference(path); "" is the root. */
    public DatabaseReference f(String path) {
        // Firebase throws on paths holding . # $ [ or ]; no such check is made here.
        return new DatabaseReference(this, String.join("/", segments(path)));
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    static Object valueAt(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    synchronized String newKey() {
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis() * 1000);
        return "-" + lastKey;
    }

    void addListener(String path, ValueEventListener listener) {
        listeners.add(new java.util.AbstractMap.SimpleImmutableEntry<>(path, listener));
        Object value;
        synchronized (this) {
            value = valueAt(root, path);
        }
        listener.onDataChange(new DataSnapshot(value));
    }

    void set(String path, Object value) {
        Object before;
        Object after;
        synchronized (this) {
            before = root;
            root = with(root, segments(path), 0, DataSnapshot.toTree(value));
            after = root;
        }
        for (Map.Entry<String, ValueEventListener> entry : listeners) {
            Object now = valueAt(after, entry.getKey());
            if (!Objects.equals(valueAt(before, entry.getKey()), now)) {
                // Runs on the thread that called set, not on Firebase's main thread.
                entry.getValue().onDataChange(new DataSnapshot(now));
            }
        }
    }

    /** Copy of node with value put at segments[i..]; empty maps drop out as in the real tree. */
    private static Object with(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = with(map.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            map.remove(segments[i]);
        } else {
            map.put(segments[i], child);
        }
        return map.isEmpty() ? null : map;
    }
}
