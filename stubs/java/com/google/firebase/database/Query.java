/*
 * Part of the stand-in for the Firebase Realtime Database client (see FirebaseDatabase). A query
 * is only its path here: children always come in key order.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public Query orderByChild(String name) {
        // The name is ignored and children stay in key order; the real query sorts them by that
        // child's value.
        return new Query(database, path);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
