/*
 * Stand-in for firebase-auth's com.google.firebase.auth.FirebaseAuthException: a Firebase Auth
 * failure (the error code, such as "ERROR_INVALID_PHONE_NUMBER", is taken as the real one takes it).
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String errorCode, String detailMessage) {
        // The error code is dropped and there is no getErrorCode(), unlike in Firebase.
        super(detailMessage);
    }
}
