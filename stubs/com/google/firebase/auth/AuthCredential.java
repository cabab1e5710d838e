/*
 * Stand-in for firebase-auth's com.google.firebase.auth.AuthCredential: what
 * FirebaseAuth.signInWithCredential accepts.
 */
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }
}
