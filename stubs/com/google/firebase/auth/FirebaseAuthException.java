/*
 * Stand-in for firebase-auth's com.google.firebase.auth.FirebaseAuthException: a Firebase Auth
 * failure carrying an error code such as "ERROR_INVALID_PHONE_NUMBER".
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
