// Stand-in for Firebase Realtime Database (no registry here serves it): a failed listen. The in-memory
// database has no access rules, so nothing cancels a listener and none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
