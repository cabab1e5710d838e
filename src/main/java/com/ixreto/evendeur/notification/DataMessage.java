package com.ixreto.evendeur.notification;

import java.util.Map;

/**
 * Body of an FCM legacy send: Gson turns it into {"to": token, "data": {...}}.
 */
public class DataMessage {

    /**
     * The field names are the JSON keys; renaming one changes the request body.
     */
    private String to;
    private Map<String, String> data;

    public DataMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
