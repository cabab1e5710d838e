/* Stand-in for the Cloud Firestore client's Source: where a get() reads from (ignored here). */
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
