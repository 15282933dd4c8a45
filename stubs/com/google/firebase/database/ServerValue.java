// Stand-in for Firebase Realtime Database (no registry here serves it): placeholder values the database
// fills in when it stores them; TIMESTAMP becomes System.currentTimeMillis() at the write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
