// Stand-in for Firebase Auth (no registry here serves it): a signed-in phone account; profile changes and
// deletion are applied when their Tasks complete on the main looper.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String phoneNumber;
    private String displayName;
    private Uri photoUrl;
    private String email;

    FirebaseUser(FirebaseAuth auth, String uid, String phoneNumber) {
        this.auth = auth;
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return FirebaseAuth.later(() -> {
            synchronized (this) {
                if (request.displayNameSet) displayName = request.displayName;
                if (request.photoUriSet) photoUrl = request.photoUri;
            }
            return null;
        });
    }

    public Task<Void> updateEmail(String email) {
        return FirebaseAuth.later(() -> {
            if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                throw new FirebaseException("The email address is badly formatted.");
            }
            synchronized (this) {
                this.email = email;
            }
            return null;
        });
    }

    /** Deletes the account and signs it out; the phone number gets a new uid at its next sign-in. */
    public Task<Void> delete() {
        return FirebaseAuth.later(() -> {
            auth.delete(this);
            return null;
        });
    }
}
