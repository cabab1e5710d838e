/*
 * A bean of four strings and one boolean, with a public no-argument constructor and accessors for
 * each field. The flag is a primitive, so it is false until set. Its getter is named getRead
 * rather than isRead, so bean-based mappers see a property called read.
 */
package com.ixreto.evendeur.model;

/**
 * A notification of the user, read or not.
 */
public class NotificationModel {

    private String id;
    private String title;
    private String message;
    private String date;
    private boolean read;

    public NotificationModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
