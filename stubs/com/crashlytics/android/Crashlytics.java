// Stand-in for Crashlytics (no registry here serves it): keeps the user details and keys set for crash
// reports in memory, where a run can read them; nothing is sent.
package com.crashlytics.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static volatile String userIdentifier;
    public static volatile String userEmail;
    public static volatile String userName;
    public static final Map<String, String> strings = Collections.synchronizedMap(new HashMap<String, String>());

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setString(String key, String value) {
        strings.put(key, value);
    }
}
