/*
 * Immutable holder for one token string, set in the constructor.
 */
package com.ixreto.evendeur.notification;

public class Token {

    private String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
