// Stand-in for Firebase Realtime Database (no registry here serves it): a path in the process's in-memory
// tree; writes change the tree and return Tasks completed on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    @Override
    DatabaseReference ref() {
        return this;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, childPath);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores the value (a null value removes the node). */
    public Task<Void> setValue(Object value) {
        return db.write(path, value);
    }

    public Task<Void> removeValue() {
        return db.write(path, null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
