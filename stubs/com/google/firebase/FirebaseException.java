// Stand-in for Firebase (no registry here serves it): the failure that phone verification and sign-in report.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
