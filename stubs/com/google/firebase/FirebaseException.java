/*
 * Stand-in for firebase-common's com.google.firebase.FirebaseException (Google's Maven only, not
 * served here): the base of the Firebase stand-ins' exceptions.
 */
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
