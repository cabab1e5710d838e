/*
 * Stand-in for firebase-auth's com.google.firebase.auth.FirebaseAuthInvalidCredentialsException:
 * a malformed phone number, an unknown verification id or a wrong SMS code.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
