// Stand-in for Firebase Realtime Database (no registry here serves it): writes registered to run when this
// client's connection drops. They are kept, and the registration succeeds; the in-process database never
// drops its client, so they never run.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class OnDisconnect {
    private final FirebaseDatabase db;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        return db.onDisconnect(path, value);
    }

    public Task<Void> removeValue() {
        return db.onDisconnect(path, null);
    }
}
