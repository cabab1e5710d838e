/* Stand-in for the Cloud Firestore client's SetOptions (only merge()). */
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    /** set() with these options merges the given fields into the document instead of replacing it. */
    public static SetOptions merge() {
        return MERGE;
    }
}
