/*
 * Stand-in for the Firebase Realtime Database client, which is not served here: a small working
 * database held in memory in the app's process. Data is a tree of maps keyed by child name, with
 * Strings, numbers and booleans as leaves; listeners hear of every write at or under their path,
 * at once and on the caller's thread. Nothing is kept across process starts or sent anywhere.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<List<String>, ValueEventListener>> listeners = new ArrayList<>();
    private long lastKey;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Unique keys that sort in the order they are made. */
    synchronized String newKey() {
        // Keys here are a dash and a decimal number, unlike the real client's 20-character push
        // ids; the max keeps them rising even when the clock stands still or goes back.
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis() * 1000);
        return "-" + lastKey;
    }

    void write(List<String> path, Object value) {
        Object stored = toStored(value);
        List<Map.Entry<List<String>, ValueEventListener>> heard;
        synchronized (this) {
            if (path.isEmpty()) {
                root.clear();
                if (stored instanceof Map) root.putAll(asMap(stored));
            } else {
                TreeMap<String, Object> node = root;
                for (String name : path.subList(0, path.size() - 1)) {
                    Object child = node.get(name);
                    if (!(child instanceof TreeMap)) {
                        child = new TreeMap<String, Object>();
                        node.put(name, child);
                    }
                    node = asMap(child);
                }
                if (stored == null) node.remove(path.get(path.size() - 1));
                else node.put(path.get(path.size() - 1), stored);
            }
            heard = new ArrayList<>(listeners);
        }
        for (Map.Entry<List<String>, ValueEventListener> listener : heard) {
            List<String> listened = listener.getKey();
            int common = Math.min(listened.size(), path.size());
            // A listener hears every write on, under or above its path, even one that leaves its
            // data unchanged; the real client calls it only when its data changes.
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                listener.getValue().onDataChange(snapshot(listened));
            }
        }
    }

    void listen(List<String> path, ValueEventListener listener) {
        synchronized (this) {
            listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        }
        listener.onDataChange(snapshot(path));
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        listeners.remove(new AbstractMap.SimpleEntry<>(path, listener));
    }

    private synchronized DataSnapshot snapshot(List<String> path) {
        Object node = root;
        for (String name : path) {
            node = node instanceof Map ? asMap(node).get(name) : null;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), toStored(node));
    }

    /**
     * A copy of value as the tree holds it: leaves as they are, maps copied, any other object by
     * its getters (getUserId() gives the child userId).
     */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
            return children;
        }
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            // Only get- methods are read here; the real client also reads public fields and
            // honours @Exclude.
            if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                    && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                try {
                    Object child = toStored(method.invoke(value));
                    if (child != null) {
                        children.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), child);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("can't read " + name + " of " + value, e);
                }
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> asMap(Object node) {
        return (TreeMap<String, Object>) node;
    }

    static List<String> split(String path) {
        List<String> names = new ArrayList<>();
        for (String name : path.split("/")) {
            if (!name.isEmpty()) names.add(name);
        }
        return names;
    }
}
