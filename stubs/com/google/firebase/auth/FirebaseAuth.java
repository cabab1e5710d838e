/*
 * Stand-in for firebase-auth's com.google.firebase.auth.FirebaseAuth: signs in with a phone
 * credential, checking its code against the one PhoneAuthProvider sent for its verification id.
 * The Task completes on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            // Only phone credentials sign in here; the real method also takes other providers'
            // credentials.
            if (!(credential instanceof PhoneAuthCredential)) {
                source.setException(new FirebaseAuthInvalidCredentialsException(
                        "ERROR_INVALID_CREDENTIAL", "The supplied auth credential is not supported."));
                return;
            }
            FirebaseAuthInvalidCredentialsException error =
                    PhoneAuthProvider.checkAndConsume((PhoneAuthCredential) credential);
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(new AuthResult() {
                });
            }
        });
        return source.getTask();
    }
}
