/* Stand-in for the Cloud Firestore client's ListenerRegistration. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; an event already posted but not yet delivered is dropped. */
    void remove();
}
