/*
 * Stores notifications in a local SQLite table and reads them back as AWSNotification objects. The
 * notifications table is created the first time the database is opened. Each public method opens a
 * writable database, runs one insert, select or delete, and closes it again before returning.
 * Dates are stored as yyyy-MM-dd text and time zones as their ID strings, converted by the two
 * private helpers, so only the calendar day of a date survives storage. The read flag is stored as
 * the text "true" or "false".
 */
package com.alvolio.infoteam.cloudmobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file to decide
     * whether onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CMNotif";
    private static final String TABLE_NOTIF = "notifiche";
    private static final String TABLE_CRED = "credenziali";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * onCreate runs once, when the database file does not exist yet. The column order here fixes
     * the indexes used by the readers: 1 id_notif, 2 title, 3 text, 4 date, 5 timezone, 6 isread.
     * The autoincrement id at 0 is never read back.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //  creiamo la tabella delle notifiche
        String CREATE_NOTIF_TABLE = "CREATE TABLE " + TABLE_NOTIF + " ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "id_notif TEXT, " + "title TEXT, " + "text TEXT, " + "date TEXT, " + "timezone TEXT, " + "isread TEXT" + ")";
        //  lanciamo la query
        db.execSQL(CREATE_NOTIF_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //  aggiungo una notifica
    public void addNotif(AWSNotification notification) {
        //  usiamo un helper per scrivere il database
        SQLiteDatabase db = this.getWritableDatabase();

        //  un oggetto chiamato ContentValues ci aiuterà con la scrittura
        ContentValues values = new ContentValues();
        values.put("id_notif", notification.getIdNot());
        values.put("title", notification.getTitle());
        values.put("text", notification.getText());
        // A null date is stored as SQL NULL, because convertDateToString returns null for it.
        values.put("date", convertDateToString(notification.getDate()));
        // getTimeZone() must not be null here, or getID() throws before anything is written.
        values.put("timezone", notification.getTimeZone().getID());
        // Every new notification starts unread, and the flag is written as text, not as a boolean
        // column.
        values.put("isread", "false");

        // 3.   insert
        db.insert(TABLE_NOTIF, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/values = column values

        // 4.   close
        db.close();
    }

    //  recupero tutte le notifiche
    public List<AWSNotification> getAllNotif() {
        List<AWSNotification> notification = new LinkedList<AWSNotification>();
        String query = "SELECT * FROM " + TABLE_NOTIF;

        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns columns in table order, so the positions read below match the layout in
        // onCreate.
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Boolean _isRead = false;
                // A NULL isread would make equals throw. Only the exact string "true" marks a row
                // as read; addNotif always writes the flag.
                if (cursor.getString(6).equals("true"))
                    _isRead = true;
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
                AWSNotification notif = new AWSNotification(cursor.getString(1), cursor.getString(2), cursor.getString(3), convertStringToDate(cursor.getString(4)), TimeZone.getTimeZone(cursor.getString(5)), _isRead);
                notification.add(notif);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database, so no open cursor outlives its connection.
        cursor.close();
        db.close();

        return notification;
    }

    //  recupero la notifica con l'id
    public List<AWSNotification> getNotifByID(String id_notif) {
        // A list is returned because id_notif is not unique: every row with that id comes back,
        // and the list is empty when none match.
        List<AWSNotification> notification = new LinkedList<AWSNotification>();
        String query = "SELECT * FROM " + TABLE_NOTIF + " WHERE id_notif = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a query parameter instead of being concatenated into the SQL text.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id_notif)});

        if (cursor.moveToFirst()) {
            do {
                Boolean _isRead = false;
                if (cursor.getString(6).equals("true"))
                    _isRead = true;
                AWSNotification notif = new AWSNotification(cursor.getString(1), cursor.getString(2), cursor.getString(3), convertStringToDate(cursor.getString(4)), TimeZone.getTimeZone(cursor.getString(5)), _isRead);
                notification.add(notif);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return notification;
    }

    //  cancella Tutte le notifiche
    public void deleteAllNotif() {

        // ottieni il db
        SQLiteDatabase db = this.getWritableDatabase();

        // 3.   delete
        db.delete(TABLE_NOTIF,
                null,
                null);

        // 4.   close
        db.close();
    }

    //  cancella una sola notifica
    public Boolean deleteSingleNotif(String id) {
        Boolean ret = false;
        // 1.   ottieni db
        SQLiteDatabase db = this.getWritableDatabase();

        // 2.   delete
        try {
            // This deletes every row with this id_notif. Matching no rows still returns true,
            // because the row count that delete returns is not checked.
            db.delete(TABLE_NOTIF,
                    "id_notif = ?",
                    new String[]{String.valueOf(id)});
            ret = true;
        } catch (Exception ex) {
            Log.e("ERROR DELETE QUERY", ex.getMessage());
        } finally {
            db.close();
        }
        return ret;
    }

    private Date convertStringToDate(String stringData) {
        // This uses the same pattern as convertDateToString, so stored strings parse back to
        // midnight of that day in the device's default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails this current time stays as the result; only a null input gives null.
        Date parsed = new Date();
        if (stringData != null) {
            try {
                parsed = simpleDateFormat.parse(stringData);
            } catch (ParseException e) {
            }
        } else
            parsed = null;
        return parsed;
    }

    private String convertDateToString(Date date) {
        String strDate = null;
        if (date != null) {
            // Formatting uses the device's default time zone, so the stored day is the local
            // calendar day.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            strDate = df.format(date);
        }
        return strDate;
    }


}
