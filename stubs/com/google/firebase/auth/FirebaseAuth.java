// Stand-in for Firebase Auth (no registry here serves it): phone sign-in held in the process. An account
// is made the first time a phone number signs in; its uid comes from the number (SHA-256, 28 letters and
// digits), so a phone gets the same uid every time, the one stubs/backend/seed.json holds for it. Sign-in
// succeeds only with the code PhoneAuthProvider sent for that verification id. Tasks complete on the main
// looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return later(() -> {
            String phone = PhoneAuthProvider.redeem(credential);
            if (phone == null) {
                throw new FirebaseException("The verification code is invalid for this verification id.");
            }
            FirebaseUser user = account(phone);
            currentUser = user;
            return new AuthResult(user);
        });
    }

    private synchronized FirebaseUser account(String phone) {
        FirebaseUser user = accounts.get(phone);
        if (user == null) {
            user = new FirebaseUser(this, uidOf(phone), phone);
            accounts.put(phone, user);
        }
        return user;
    }

    private static String uidOf(String phone) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(phone.getBytes(StandardCharsets.UTF_8));
            char[] uid = new char[28];
            for (int i = 0; i < uid.length; i++) uid[i] = UID_CHARS.charAt((hash[i] & 0xff) % UID_CHARS.length());
            return new String(uid);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void delete(FirebaseUser user) {
        accounts.remove(user.getPhoneNumber());
        if (currentUser == user) currentUser = null;
    }

    /** Runs the work on the main looper, as the answer of the service would arrive, and completes the task with it. */
    static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
