/*
 * Stand-in for firebase-auth's com.google.firebase.auth.AuthResult: the result of a successful
 * FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

/**
 * Declares nothing; the real AuthResult gives getUser().
 */
public interface AuthResult {
}
