/*
 * Holds one notification's fields, set once in the constructor and read through getters; there are
 * no setters.
 */
package com.alvolio.infoteam.cloudmobile.model;

import java.util.Date;
import java.util.TimeZone;

/**
 * A received push notification, as MySQLiteHelper stores it in the notifiche table.
 */
public class AWSNotification {
    private String idNot, title, text;
    private Date date;
    /**
     * Kept beside the date, which PushReceiver fills with the phone's default zone at the moment
     * the push arrives.
     */
    private TimeZone timeZone;
    /**
     * Boxed Boolean, so it can hold null as well as true or false; PushReceiver stores each new
     * push with false.
     */
    private Boolean isRead;

    public AWSNotification(String idNot, String title, String text, Date date, TimeZone timeZone, Boolean isRead) {
        this.idNot = idNot;
        this.title = title;
        this.text = text;
        this.date = date;
        this.timeZone = timeZone;
        this.isRead = isRead;
    }

    public String getIdNot() {
        return idNot;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
