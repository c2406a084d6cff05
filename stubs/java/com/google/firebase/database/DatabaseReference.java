/*
 * Part of the stand-in for the Firebase Realtime Database client (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String name) {
        // No character is checked here; the real client throws on names holding . # $ [ or ].
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(name));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key; keys sort in the order they are made. */
    public DatabaseReference push() {
        return child(database.newKey());
    }

    /** The last name of the path, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces what stands here; null removes it. */
    public void setValue(Object value) {
        database.write(path, value);
    }
}
