/*
 * Robolectric tests for push notifications, from storage to the screens that show them. Pushes
 * enter through AppHost.push and are read back through MySQLiteHelper. The screen tests open the
 * notifications section of MainActivity, check which of the empty panel or the list is visible,
 * and follow a tapped row to NotifDetailActivity, which finds its push by the id in
 * EXTRA_NOTIF_ID.
 */
package com.alvolio.infoteam.cloudmobile;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvolio.infoteam.cloudmobile.feature.NotifDetailActivity;
import com.alvolio.infoteam.cloudmobile.model.AWSNotification;
import com.alvolio.infoteam.cloudmobile.model.MySQLiteHelper;
import com.alvolio.infoteam.cloudmobile.utility.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own helper over the
     * Robolectric application that AppHost.push and the activities also use.
     */
    private final MySQLiteHelper db = new MySQLiteHelper(app);

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper after
     * the menu click runs the work that click posted before the caller reads any view.
     */
    private MainActivity notifiche() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_notifiche);
        shadowOf(app.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aPushThatArrivesIsStored() {
        AppHost.push(app, "n1", "Fattura", "La fattura 12 è pronta");
        AppHost.push(app, "n2", "Ordine", "Nuovo ordine");
        // getAllNotif returns rows in insertion order, so index 0 is n1 and index 1 is n2.
        List<AWSNotification> stored = db.getAllNotif();
        assertEquals(2, stored.size());
        assertEquals("n1", stored.get(0).getIdNot());
        assertEquals("Nuovo ordine", stored.get(1).getText());
        // A push is stamped with the device's default time zone.
        assertEquals(TimeZone.getDefault(), stored.get(1).getTimeZone());
    }

    @Test
    public void withNoPushNotificheShowsTheEmptyPanel() {
        MainActivity activity = notifiche();
        // With nothing stored, the empty panel shows and the list is hidden. The next test checks
        // that the reverse holds once rows exist.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liLay_alert_no_notif).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reVi_notList).getVisibility());
    }

    @Test
    public void notificheListsTheStoredPushesAndATapOpensTheDetail() {
        AppHost.push(app, "n1", "Fattura", "La fattura 12 è pronta");
        AppHost.push(app, "n2", "Ordine", "Nuovo ordine");
        MainActivity activity = notifiche();
        RecyclerView list = activity.findViewById(R.id.reVi_notList);
        assertEquals(View.GONE, activity.findViewById(R.id.liLay_alert_no_notif).getVisibility());
        assertEquals(2, list.getChildCount());
        // Row 1 is the second push, "Ordine".
        View row = list.getChildAt(1);
        assertEquals("Ordine", ((TextView) row.findViewById(R.id.teVi_rowTitle)).getText().toString());
        row.performClick();
        // Robolectric records the started intent instead of launching the activity.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Only the id travels to the detail screen.
        assertEquals("n2", detail.getStringExtra(Config.EXTRA_NOTIF_ID));
    }

    @Test
    public void theDetailShowsThatPush() {
        AppHost.push(app, "n1", "Fattura", "La fattura 12 è pronta");
        AppHost.push(app, "n2", "Ordine", "Nuovo ordine");
        // Asking for n1 while n2 is newer shows that the detail screen looks up the push by id
        // rather than showing the latest one.
        Intent intent = new Intent(app, NotifDetailActivity.class).putExtra(Config.EXTRA_NOTIF_ID, "n1");
        NotifDetailActivity detail = Robolectric.buildActivity(NotifDetailActivity.class, intent).setup().get();
        assertEquals("Fattura", ((TextView) detail.findViewById(R.id.teVi_pushTitle)).getText().toString());
        assertEquals("La fattura 12 è pronta", ((TextView) detail.findViewById(R.id.teVi_pushText)).getText().toString());
    }

    @Test
    public void theStoreAddsFindsAndDeletes() {
        db.addNotif(new AWSNotification("a", "A", "testo a", new Date(), TimeZone.getTimeZone("Europe/Rome"), false));
        // A null date and a UTC zone check that the store keeps absent dates and zone ids intact.
        db.addNotif(new AWSNotification("b", "B", "testo b", null, TimeZone.getTimeZone("UTC"), false));
        assertEquals("Europe/Rome", db.getNotifByID("a").get(0).getTimeZone().getID());
        assertEquals(null, db.getNotifByID("b").get(0).getDate());
        // An unknown id gives an empty list, not null.
        assertTrue(db.getNotifByID("nessuna").isEmpty());
        // deleteSingleNotif reports true when a row was removed, which leaves one of the two rows.
        assertTrue(db.deleteSingleNotif("a"));
        assertEquals(1, db.getAllNotif().size());
        assertTrue(db.getNotifByID("a").isEmpty());
        db.deleteAllNotif();
        assertTrue(db.getAllNotif().isEmpty());
    }
}
