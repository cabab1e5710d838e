/*
 * A plain bean of four strings, with a public no-argument constructor and a getter and setter for
 * each, so it can be filled by property name. Nothing is checked or defaulted: a field missing
 * from the source stays null.
 */
package com.ixreto.evendeur.model;

/**
 * A chat message as the chats write it: sender phone, text, day and hour.
 */
public class Message {

    private String sender;
    private String message;
    private String date;
    private String heure;

    public Message() {
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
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

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }
}
