/*
 * Stand-in for firebase-common's com.google.firebase.FirebaseTooManyRequestsException: thrown when
 * a service refuses a caller that asked too often.
 */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
