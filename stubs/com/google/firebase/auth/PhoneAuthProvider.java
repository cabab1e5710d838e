/*
 * Stand-in for firebase-auth's com.google.firebase.auth.PhoneAuthProvider: phone number
 * verification. Instead of an SMS, the 6-digit code is written to android.util.Log under the tag
 * "PhoneAuthProvider" as "Code de vérification pour <number>: <code>". Callbacks run on the main
 * thread. The timeout only bounds automatic SMS retrieval in the real library, which never happens
 * here, so it is not used.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    static final String LOG_TAG = "PhoneAuthProvider";

    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+[0-9]{8,15}");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    /** Codes sent and not yet used, by verification id. */
    private static final Map<String, String> CODES = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** Sends a new code; the code of the verification the token came from stops being valid. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        if (callbacks == null) {
            throw new NullPointerException("callbacks cannot be null");
        }
        if (phoneNumber == null || !PHONE_NUMBER.matcher(phoneNumber).matches()) {
            final FirebaseException error = new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect: " + phoneNumber);
            deliver(activity, () -> callbacks.onVerificationFailed(error));
            return;
        }

        // No send quota is kept, so a FirebaseTooManyRequestsException is never reported, unlike
        // from the real service.
        final String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        final String verificationId = newVerificationId();
        synchronized (CODES) {
            if (forceResendingToken != null) {
                CODES.remove(forceResendingToken.verificationId);
            }
            // Codes never expire here, unlike real verification sessions, which time out.
            CODES.put(verificationId, code);
        }
        Log.i(LOG_TAG, "Code de vérification pour " + phoneNumber + ": " + code);

        final ForceResendingToken token = new ForceResendingToken(phoneNumber, verificationId);
        // Only onCodeSent follows a valid number; the real provider may instead call
        // onVerificationCompleted through instant verification or SMS auto-retrieval.
        deliver(activity, () -> callbacks.onCodeSent(verificationId, token));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Checks a credential against the code sent for its verification id; a matching code is used
     * up. Returns null when it matches, else the error to report.
     */
    static FirebaseAuthInvalidCredentialsException checkAndConsume(PhoneAuthCredential credential) {
        String verificationId = credential.getVerificationId();
        synchronized (CODES) {
            String expected = verificationId == null ? null : CODES.get(verificationId);
            if (expected == null) {
                return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                        "The verification ID used to create the phone auth credential is invalid.");
            }
            if (!expected.equals(credential.getSmsCode())) {
                return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                        "The sms verification code used to create the phone auth credential is invalid.");
            }
            CODES.remove(verificationId);
            return null;
        }
    }

    private static String newVerificationId() {
        StringBuilder sb = new StringBuilder("AM5PThB");
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        for (int i = 0; i < 40; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Runs the callback on the main thread, unless the activity it is scoped to is gone. */
    private void deliver(final Activity activity, final Runnable callback) {
        mainHandler.post(() -> {
            if (activity == null || !activity.isDestroyed()) {
                callback.run();
            }
        });
    }

    /** Given with onCodeSent; passing it back to verifyPhoneNumber sends a new code. */
    public static class ForceResendingToken {
        final String phoneNumber;
        final String verificationId;

        ForceResendingToken(String phoneNumber, String verificationId) {
            this.phoneNumber = phoneNumber;
            this.verificationId = verificationId;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }
}
