/*
 * Stand-in for firebase-iid's com.google.firebase.iid.FirebaseInstanceId: hands out a random
 * registration token made once per process. The Task completes on the main thread.
 */
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current = token();
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        mainHandler.post(() -> source.setResult(() -> current));
        return source.getTask();
    }

    private synchronized String token() {
        if (token == null) {
            SecureRandom random = new SecureRandom();
            // The token is made up locally with no network call and never fails, unlike the
            // library, which gets it by registering with Firebase.
            token = random(random, 22) + ":APA91b" + random(random, 134);
        }
        return token;
    }

    private static String random(SecureRandom random, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
