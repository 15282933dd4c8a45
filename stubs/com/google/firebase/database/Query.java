// Stand-in for Firebase Realtime Database (no registry here serves it): a location, optionally cut to its
// last children, that listeners attach to.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final Integer limit;

    Query(FirebaseDatabase db, List<String> path, Integer limit) {
        this.db = db;
        this.path = path;
        this.limit = limit;
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    /** Keeps the last {@code limit} children in key order. */
    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("limit must be a positive integer");
        return new Query(db, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addValue(ref(), limit, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addValue(ref(), limit, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addChild(ref(), limit, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(path, limit, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.remove(path, limit, listener);
    }
}
