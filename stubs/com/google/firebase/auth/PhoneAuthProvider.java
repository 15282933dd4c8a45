// Stand-in for Firebase Auth (no registry here serves it): phone verification. verifyPhoneNumber issues a
// verification id and a random 6-digit code and "sends" it: the last sent code is kept in lastSentCode,
// where a run reads it as a phone shows the SMS. onCodeSent, and onCodeAutoRetrievalTimeOut after the
// timeout, are posted to the main looper; nothing reads the SMS by itself, so onVerificationCompleted
// is not called.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    /** The code of the last SMS "sent", as the phone would show it. */
    public static volatile String lastSentCode;

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> issued = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            FirebaseException error = new FirebaseException("The format of the phone number provided is incorrect: " + phoneNumber);
            main.post(() -> {
                if (!activity.isDestroyed()) callbacks.onVerificationFailed(error);
            });
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (issued) {
            issued.put(verificationId, new String[]{phoneNumber, code});
        }
        lastSentCode = code;
        main.post(() -> {
            if (!activity.isDestroyed()) callbacks.onCodeSent(verificationId, new ForceResendingToken());
        });
        main.postDelayed(() -> {
            if (!activity.isDestroyed()) callbacks.onCodeAutoRetrievalTimeOut(verificationId);
        }, unit.toMillis(timeout));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number verified by the credential, or null if its code is not the one sent; a code signs in once. */
    static String redeem(PhoneAuthCredential credential) {
        synchronized (issued) {
            String[] entry = issued.get(credential.verificationId);
            if (entry == null || !entry[1].equals(credential.getSmsCode())) return null;
            issued.remove(credential.verificationId);
            return entry[0];
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
