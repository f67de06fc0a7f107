/*
 * Drives InitActivity through its sign-in and device-registration forms against FakeAuth. Each
 * test checks the saved preferences, the query each call sends, and the form and instruction text
 * each answer leads to. Every test starts a fresh FakeAuth and routes AsyncTask background work
 * into a list, so server calls happen only when AppHost.settle runs them. The helpers build on
 * each other: launch builds and settles the activity, login and launchSaved prepare the two ways
 * in, and loginToRequestForm reaches the phone-number form.
 */
package com.alvolio.infoteam.cloudmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvolio.infoteam.cloudmobile.utility.Config;
import com.amazonaws.mobile.MyAWSMobileClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Runnable> background = new ArrayList<>();
    private FakeAuth auth;
    private ActivityController<InitActivity> controller;
    private InitActivity activity;

    @Before
    public void startAuth() throws Exception {
        auth = new FakeAuth();
        // Queues AsyncTask background work instead of running it, which lets a test inspect the
        // state between a click and the server call.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void stopAuth() {
        // Stopping releases the port so that the next test's FakeAuth can bind it.
        auth.stop();
    }

    private SharedPreferences prefs() {
        // Preferences named after the package, where the tests expect aid, username and password.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private void launch() {
        controller = Robolectric.buildActivity(InitActivity.class).setup();
        activity = controller.get();
        // Settling here lets a launch with saved credentials finish its first server call before
        // the test looks.
        AppHost.settle(background);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle(background);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String instruction() {
        return ((TextView) activity.findViewById(R.id.teVi_instructon)).getText().toString();
    }

    private void login(String answer) {
        launch();
        auth.answer = answer;
        type(R.id.edTe_aid, "DEMO");
        type(R.id.edTe_username, "mario");
        type(R.id.edTe_password, "segreta");
        // The click is not settled, so the server call is still queued when login returns.
        activity.findViewById(R.id.btn_login).performClick();
    }

    private void launchSaved(String answer) {
        prefs().edit().putString("aid", "DEMO").putString("username", "mario").putString("password", "segreta").commit();
        auth.answer = answer;
        // Credentials are written before launch so that the activity finds them at once.
        launch();
    }

    private void loginToRequestForm() {
        // The answer -4 to the first check leads to the phone-number form, as the login test
        // asserts.
        login("-4");
        AppHost.settle(background);
        type(R.id.edTe_phone, "3331234567");
    }

    private String nextActivity() {
        // Removes the next recorded start, and throws NullPointerException if no activity was
        // started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsAidFormWithLoginEnabledOnlyWhenAllFilled() {
        launch();
        assertTrue(shown(R.id.liLa_reqAid));
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        // With all three fields filled, a two-letter aid keeps login disabled and a three-letter
        // aid enables it; clearing the password disables it again.
        type(R.id.edTe_aid, "DE");
        type(R.id.edTe_username, "mario");
        type(R.id.edTe_password, "segreta");
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        type(R.id.edTe_aid, "DEM");
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        type(R.id.edTe_password, "");
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        // Typing alone never contacts the server.
        assertTrue(auth.queries.isEmpty());

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calls onConfigurationChanged directly, then reads the activity again, to check that the
        // enable rule still works in landscape.
        activity.onConfigurationChanged(landscape);
        AppHost.settle(background);
        activity = controller.get();
        type(R.id.edTe_password, "segreta");
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void loginSavesCredentialsAndSendsANewDeviceToTheCodeRequest() {
        login("-4");
        assertTrue(auth.queries.isEmpty()); // the UI thread only hands the call on
        AppHost.settle(background);
        assertEquals("DEMO", prefs().getString("aid", null));
        assertEquals("mario", prefs().getString("username", null));
        assertEquals("segreta", prefs().getString("password", null));
        assertTrue(auth.lastQuery().startsWith("class=CDispositivo&method=verifica_codice&aid=DEMO&id_device="));
        // The first check carries no codice parameter; only code verification adds it, as the
        // query ending in &codice=111111 shows later.
        assertFalse(auth.lastQuery().contains("codice="));
        assertTrue(shown(R.id.liLa_requestCode));
        assertFalse(shown(R.id.liLa_reqAid));
        assertEquals(app.getString(R.string.error_notAuth), instruction());
    }

    @Test
    public void deviceCheckAnswersShowTheirText() {
        // Each launchSaved builds a new activity, so each answer is checked on a fresh screen.
        launchSaved("-99");
        assertTrue(shown(R.id.liLa_requestCode));
        assertEquals(app.getString(R.string.errore_aid), instruction());

        launchSaved("-2");
        assertEquals(app.getString(R.string.errore_device_rev), instruction());
        assertFalse(shown(R.id.liLa_requestCode));

        // A non-numeric body shows the send-failure text.
        launchSaved("ko");
        assertEquals("L'invio dati non è stato eseguito in modo corretto.", instruction());

        // A 500 status, and a stopped server below it, both end on the lost-connection text.
        auth.status = 500;
        launchSaved("0");
        assertEquals("connesione persa", instruction());

        auth.stop();
        launchSaved("0");
        assertEquals("connesione persa", instruction());
        // No activity was started by any of these answers.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requestingACodeNeedsAPhoneNumberAndOpensTheInsertCodeForm() {
        loginToRequestForm();
        // Counts the calls made so far, to prove that the click with an empty phone sends nothing.
        int calls = auth.queries.size();
        type(R.id.edTe_phone, "");
        click(R.id.btn_sendReqCode);
        assertEquals("Devi inserire il tuo numero di telefono per procedere", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, auth.queries.size());

        type(R.id.edTe_phone, "3331234567");
        auth.answer = "0";
        click(R.id.btn_sendReqCode);
        String query = auth.lastQuery();
        assertTrue(query, query.startsWith("class=CDispositivo&method=richiesta_codice&aid=DEMO&id_device="));
        // The request carries the phone, the saved username, the device model, the OS and the
        // device name.
        assertTrue(query, query.contains("&telefono=3331234567&username=mario&modello="));
        assertTrue(query, query.contains("&os=Android&nome_device="));
        assertTrue(shown(R.id.liLa_insertCode));
        assertEquals(app.getString(R.string.instr_inscode), instruction());
    }

    @Test
    public void codeRequestRefusalsShowTheirText() {
        loginToRequestForm();
        auth.answer = "-2";
        click(R.id.btn_sendReqCode);
        assertEquals(app.getString(R.string.errore_num_max), instruction());
        assertTrue(shown(R.id.liLa_requestCode));
        // teVi_haiGiaCod skips the request and goes straight to the code form.
        click(R.id.teVi_haiGiaCod);
        assertTrue(shown(R.id.liLa_insertCode));
    }

    @Test
    public void verifyingTheCodeOpensMainActivityOnlyForTheRightCode() {
        loginToRequestForm();
        click(R.id.teVi_haiGiaCod);
        auth.answer = "-1";
        type(R.id.edTe_code, "111111");
        click(R.id.btn_sendCodeVerif);
        assertTrue(auth.lastQuery(), auth.lastQuery().endsWith("&codice=111111"));
        assertEquals(app.getString(R.string.errore_errcode), instruction());
        assertTrue(shown(R.id.liLa_insertCode));
        assertNull(shadowOf(app).getNextStartedActivity());

        auth.answer = "0";
        // Only the answer 0 starts MainActivity; the wrong code, answered with -1, left the code
        // form open and started nothing.
        click(R.id.btn_sendCodeVerif);
        assertEquals(MainActivity.class.getName(), nextActivity());

        // The activity stays usable after starting MainActivity, so a further click can show that
        // -3 returns to the request form.
        auth.answer = "-3";
        click(R.id.btn_sendCodeVerif);
        assertTrue(shown(R.id.liLa_requestCode));
        assertEquals(app.getString(R.string.errore_codice_scaduto), instruction());
    }

    @Test
    public void laterLaunchChecksTheSavedDeviceAtOnce() {
        launchSaved("0");
        // With saved credentials the check runs at launch, without any typing.
        assertTrue(auth.lastQuery().contains("method=verifica_codice&aid=DEMO&"));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void aSuccessfulDeviceCheckStartsThePushClientOnce() throws Exception {
        // The client keeps its singleton in a private static field named instance; clearing it by
        // reflection lets this test see the first start.
        Field client = MyAWSMobileClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null); // a new app process
        // A fixed ANDROID_ID, so the test can check that the endpoint ends with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        launchSaved("0");
        MyAWSMobileClient started = MyAWSMobileClient.defaultMobileClient();
        String endpoint = started.getPushManager().getEndpointArn();
        assertTrue(endpoint, endpoint.endsWith("0123456789abcdef"));
        // The second entry logged under the STATE CHANGED tag must name the endpoint.
        assertEquals("STATE CHANGED WITH ARN" + endpoint, ShadowLog.getLogsForTag("STATE CHANGED").get(1).msg);
        launchSaved("0");
        // A second launch reuses the same client instead of building another.
        assertSame(started, MyAWSMobileClient.defaultMobileClient());
    }

    @Test
    public void withoutPlayServicesTheCodeRequestGoesOutWithoutAPosition() {
        loginToRequestForm();
        // Without Play services the API connection logs a failure, and the request then sends
        // posizione=null.
        assertTrue(ShadowLog.getLogsForTag("API Connection").get(0).msg.contains("Connection Failed"));
        auth.answer = "0";
        click(R.id.btn_sendReqCode);
        assertTrue(auth.lastQuery().contains("&posizione=null&"));
    }

    @Test
    public void locationUpdateAsksForThePermissionAndForLocationToBeOn() throws Exception {
        launch();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off, so updating the location must ask for it to be turned on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // onConnected is called directly because no API client connects here; it requests the
        // fine-location permission under Config.PERMISSION_FINE_LOCATION.
        activity.onConnected(null);
        assertEquals(Config.PERMISSION_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Attiva la Localizzazione", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        Field location = InitActivity.class.getDeclaredField("mLastLocation");
        location.setAccessible(true);
        location.set(activity, new Location("gps")); // a position for which the Geocoder finds no address
        // Runs updateLocation with a set position; this part passes if it returns without
        // throwing.
        activity.updateLocation();

        // Denying the permission shows a toast instead of continuing.
        activity.onRequestPermissionsResult(Config.PERMISSION_FINE_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Per procedere è nesessario fornire i permessi richiesti.", ShadowToast.getTextOfLatestToast());
    }
}
