/* Stand-in for the Cloud Firestore client's FieldValue: the write-time sentinels the app uses. */
package com.google.firebase.firestore;

public abstract class FieldValue {
    static final FieldValue DELETE = new FieldValue() {
    };
    static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    FieldValue() {
    }

    /** Removes the field; only allowed in update() and in set() with SetOptions.merge(). */
    public static FieldValue delete() {
        return DELETE;
    }

    /** Replaced by the write's time, stored as a java.util.Date (see Values.serverTime). */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
