/*
 * Retrofit body of the fcm/send reply, holding the success count.
 */
package com.ixreto.evendeur.notification;

public class MyResponse {

    public int success;
}
