/*
 * Turns each incoming push broadcast into an unread notification stamped with the current time and
 * the phone's default time zone, and writes it through a new MySQLiteHelper.
 */
package com.alvolio.infoteam.cloudmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvolio.infoteam.cloudmobile.model.AWSNotification;
import com.alvolio.infoteam.cloudmobile.model.MySQLiteHelper;

import java.util.Date;
import java.util.TimeZone;

/**
 * Stores each push that reaches the phone, so that it shows in Notifiche.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null for that field, and nothing here checks for it.
        AWSNotification notif = new AWSNotification(intent.getStringExtra("id_notif"), intent.getStringExtra("title"),
                intent.getStringExtra("text"), new Date(), TimeZone.getDefault(), false);
        MySQLiteHelper db = new MySQLiteHelper(context);
        db.addNotif(notif);
    }
}
