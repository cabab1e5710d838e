/*
 * Stand-in for firebase-iid's com.google.firebase.iid.InstanceIdResult: the result of
 * FirebaseInstanceId.getInstanceId().
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    /** The registration token messages are sent to. */
    String getToken();
}
