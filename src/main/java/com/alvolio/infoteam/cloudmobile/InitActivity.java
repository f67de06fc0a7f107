/*
 * Runs the device-authorization gate shown before MainActivity. onCreate reads aid, username and
 * password from the app's private SharedPreferences; when all three are present it asks the auth
 * server whether this device (identified by ANDROID_ID) is verified, otherwise it shows a login
 * form that stores them. Each server call builds a GET link on Config.URL_AUTH, runs it through an
 * AuthRequest task, and switches on the returned text to choose one of three panels: login,
 * request-code (phone number) or insert-code. A GoogleApiClient connected in onCreate fills
 * deviceAddress from the last known location, and requestAuthCode sends it as the position
 * parameter.
 */
package com.alvolio.infoteam.cloudmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvolio.infoteam.cloudmobile.utility.Config;
import com.amazonaws.mobile.MyAWSMobileClient;
import com.amazonaws.mobile.push.PushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Implements the Google API client callbacks so that the location client built in
 * buildGoogleApiClient reports back here; onConnected is what starts the first address lookup.
 */
public class InitActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ImageView imVi_logo;
    /**
     * The three panels; each set*Form method sets all three visibilities, so exactly one of them
     * is visible after any of those calls.
     */
    private LinearLayout liLay_requestCode, liLay_insertCode, liLay_reqAid;
    private TextView teVi_welcome, teVi_instrction, teVi_haiGiaCod;
    private EditText edTe_aid, edTe_user, edTe_pass, edTe_code, edTe_phone;
    private Button btnLogin, btnReqCode, btn_sendCodeVer;
    /**
     * infoMessage must be assigned before setReqCodeForm or setVerifCodeForm runs, because both
     * copy it into teVi_instrction. deviceAddress stays null until a location resolves, and
     * concatenating null into the request link writes the text "null".
     */
    private String infoMessage,deviceAddress;
    private AlertDialog alert;
    /**
     * Kept between calls: when the permission check fails, updateLocation reuses whatever value
     * was stored last.
     */
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        // A thread policy that permits everything keeps StrictMode from flagging main-thread work
        // such as the blocking Geocoder lookup in updateLocation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        imVi_logo = findViewById(R.id.imVi_logo);
        teVi_welcome = findViewById(R.id.teVi_welcome);
        teVi_instrction = findViewById(R.id.teVi_instructon);
        teVi_haiGiaCod = findViewById(R.id.teVi_haiGiaCod);
        edTe_aid = findViewById(R.id.edTe_aid);
        edTe_user = findViewById(R.id.edTe_username);
        edTe_pass = findViewById(R.id.edTe_password);
        edTe_code = findViewById(R.id.edTe_code);
        edTe_phone = findViewById(R.id.edTe_phone);
        btnLogin = findViewById(R.id.btn_login);
        btnReqCode = findViewById(R.id.btn_sendReqCode);
        btn_sendCodeVer = findViewById(R.id.btn_sendCodeVerif);
        liLay_reqAid = findViewById(R.id.liLa_reqAid);
        liLay_requestCode = findViewById(R.id.liLa_requestCode);
        liLay_insertCode = findViewById(R.id.liLa_insertCode);

        // The preferences file is named after the package; setVerifCodeForm and requestAuthCode
        // read aid and username back from this same file.
        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String aid = sharedPref.getString("aid", null);
        String username = sharedPref.getString("username", null);
        String password = sharedPref.getString("password", null);

        // connect() is asynchronous, so onConnected, and with it the address lookup, can run after
        // the isAuth request below has already been sent.
        buildGoogleApiClient();


        // All three values are written together by the login button, so after one successful form
        // submission later launches take this branch and skip the form.
        if(aid != null && username!=null && password!=null){
            isAuth(aid);
        }else {
          setAidForm();
        }
    }



    @Override
    public void onConnected(Bundle bundle) {
        // The first point at which a location is read; nothing else calls updateLocation until a
        // permission result arrives.
        updateLocation();
    }

    /**
     * Suspension is ignored; mLastLocation and deviceAddress keep their last values.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Requests permission only when both fine and coarse location are denied, asking for the fine
     * one with Config.PERMISSION_FINE_LOCATION; onRequestPermissionsResult calls this method again
     * once it is granted. With either permission held, it reads the last location and
     * reverse-geocodes it into deviceAddress.
     */
    public void updateLocation(){

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Config.PERMISSION_FINE_LOCATION);

        }else {
            // getLastLocation can return null when no fix is cached, which leads to the GPS check
            // below instead of an address lookup.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        if(mLastLocation != null) {

            // Locale.getDefault() makes the returned street and city names follow the device
            // language.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for at most one result; the call blocks the UI thread, which the thread
                // policy from onCreate allows.
                addresses = geocoder.getFromLocation(mLastLocation.getLatitude(),mLastLocation.getLongitude(), 1);
                Log.i("ADDRESS", String.valueOf(addresses));
                // Example: thoroughfare "Main St", locality "Springfield", sub-admin area "County"
                // gives "Main St - Springfield (County)", which URLEncoder turns into
                // "Main+St+-+Springfield+%28County%29". Any part the geocoder leaves null appears
                // as the text "null".
                if (addresses != null && !addresses.isEmpty())
                    this.deviceAddress = URLEncoder.encode(addresses.get(0).getThoroughfare() + " - " + addresses.get(0).getLocality() +
                                                                        " ("+addresses.get(0).getSubAdminArea()+")" , "utf-8");
            } catch (IOException e) {
                // An IOException from the geocoder, including UnsupportedEncodingException from
                // the encoding step, leaves deviceAddress at its previous value.
                e.printStackTrace();
            }

        }else {
            // Also reached right after the permission request above, because mLastLocation is
            // still null then.
            LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

            // Only the GPS provider is checked; when GPS is on but no fix is cached, nothing is
            // shown and deviceAddress stays unset.
            if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                buildAlertMessageNoGps();
            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("API Connection", "Connection Failed");
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its single button opens the system
     * location settings. Nothing re-reads the location on return; that happens only when
     * updateLocation runs again.
     */
    private void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Il tuo servizio di localizzazione non è abilitato. Per una maggiore sicurezza del tuo account Cloud Mobile, abbiamo bisogno della tua posizione")
                .setCancelable(false)
                .setPositiveButton("Attiva la Localizzazione", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivity(myIntent);
                    }
                });
        alert = builder.create();
        alert.show();
    }

    /**
     * Shows the login panel, attaches the text watchers that gate the login button, and makes the
     * button store the credentials and start isAuth.
     */
    private void setAidForm(){
        liLay_reqAid.setVisibility(View.VISIBLE);
        liLay_requestCode.setVisibility(View.GONE);
        liLay_insertCode.setVisibility(View.GONE);

        // Each field gets its own watcher, and every watcher re-checks all three fields, so the
        // order in which they are filled does not matter.
        edTe_aid.addTextChangedListener( new teWaInit());
        edTe_user.addTextChangedListener( new teWaInit());
        edTe_pass.addTextChangedListener( new teWaInit());

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String aid = String.valueOf(edTe_aid.getText());
                String username = String.valueOf(edTe_user.getText());
                String password = String.valueOf(edTe_pass.getText());

                SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putString("aid", aid);
                editor.putString("username", username);
                editor.putString("password", password);

                // commit() writes synchronously, so the values are on disk before isAuth's reply
                // handlers lead to code that reads them back.
                editor.commit();

                // Uses the aid just typed rather than reading it back from preferences.
                isAuth(aid);
            }
        });




    }

    /**
     * Shows the phone-number panel with the current infoMessage and binds its two click handlers;
     * each call replaces the previous listeners.
     */
    private void setReqCodeForm() {
        liLay_reqAid.setVisibility(View.GONE);
        liLay_requestCode.setVisibility(View.VISIBLE);
        liLay_insertCode.setVisibility(View.GONE);

        teVi_instrction.setText(infoMessage);

        btnReqCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only empty input is rejected; any other text, including spaces, goes to the
                // server as typed, with no format check.
                if(edTe_phone.getText().toString() == null || edTe_phone.getText().toString() == "" || edTe_phone.getText().toString().isEmpty()){
                    Toast.makeText(getBaseContext(), "Devi inserire il tuo numero di telefono per procedere", Toast.LENGTH_LONG).show();
                }else {
                    startReqAuthCode();
                }

            }
        });

        // The "already have a code" link skips the request call and opens the insert-code panel
        // directly.
        teVi_haiGiaCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoMessage = getResources().getString(R.string.instr_inscode);
                setVerifCodeForm();
            }
        });

    }

    /**
     * Shows the code-entry panel with the current infoMessage; the button sends the typed code
     * together with the stored aid and this device's ID.
     */
    private void setVerifCodeForm() {
        liLay_reqAid.setVisibility(View.GONE);
        liLay_requestCode.setVisibility(View.GONE);
        liLay_insertCode.setVisibility(View.VISIBLE);

        teVi_instrction.setText(infoMessage);

        btn_sendCodeVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same ANDROID_ID is sent by isAuth and requestAuthCode, so the server can
                // match the code to this device.
                String deviceID = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // Read from preferences because this panel is also reached from isAuth at startup,
                // when the login form was never filled.
                String aid = sharedPref.getString("aid", null);
                String code = String.valueOf(edTe_code.getText());

                verifAuthCode(aid, deviceID, code);
            }
        });
    }

    /**
     * Called only from the success branch of isAuth, before MainActivity starts; the success
     * branch of verifAuthCode does not call it.
     */
    private void initializeApplication() {

        MyAWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());

        // Set the PushStateListener to handle state changes in push state
        PushManager.setPushStateListener(new PushManager.PushStateListener(){
            @Override
            public void onPushStateChange(PushManager pushManager, boolean push_enabled) {
                Log.i("STATE CHANGED", "STATE CHANGED");
                Log.i("STATE CHANGED", "STATE CHANGED WITH ARN" + pushManager.getEndpointArn());
            }
        });

        PushManager pushManager = MyAWSMobileClient.defaultMobileClient()
                .getPushManager();


        // Get the applications Amazon Resource Name (ARN)
        pushManager.getEndpointArn();

    }

    /**
     * Calls the server's verifica_codice method without a codice parameter and maps the reply to
     * the next screen: "0" opens MainActivity; the remaining labelled replies either show a
     * message or send the user to the request-code panel.
     */
    private void isAuth(String aid){
        String link = Config.URL_AUTH + "?class=CDispositivo&method=verifica_codice&aid="+aid+"&id_device="+Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        new AuthRequest() {
            @Override
            protected void onPostExecute(String auth_json) {
                String status;
                // auth_json is null only when performHTTPresponse caught a MalformedURLException,
                // and a switch on a null String throws NullPointerException. A reply matching no
                // label changes nothing on screen.
                switch(auth_json){
                    case "0":
                        Intent myIntent = new Intent(InitActivity.this,  MainActivity.class);
                        // No finish() follows, so this activity stays on the back stack beneath
                        // MainActivity.
                        initializeApplication();
                        InitActivity.this.startActivity(myIntent);
                        break;

                    case "-1":
                        status = "Codice errato";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.instr_codeReq);
                        setReqCodeForm();
                        break;

                    // Sets the message directly and changes no panel, so whichever panel is
                    // visible stays visible.
                    case "-2":
                        status = "Dispositivo Revocato";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        teVi_instrction.setText(R.string.errore_device_rev);
                        infoMessage = getResources().getString(R.string.errore_device_rev);

                        break;

                    case "-3":
                        status = "Codice Scaduto";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_codice_scaduto);
                        setReqCodeForm();
                        break;

                    case "-4":
                        status = "Device not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.error_notAuth);
                        setReqCodeForm();
                        break;

                    case "-5":
                        status = "Device not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_no_user);
                        setReqCodeForm();
                        break;

                    case "-6":
                        status = "Device not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_no_mail);
                        setReqCodeForm();
                        break;

                    // "ko" can only come from the response body; performHTTPresponse itself
                    // produces only the body, "-98" or null.
                    case "ko":
                        status = "L'invio dati non è stato eseguito in modo corretto.";
                        Log.e("B:verifAuthCode", auth_json + " ko");
                        teVi_instrction.setText(status);
                        break;

                    // "-98" is produced locally by performHTTPresponse on a non-200 status or an
                    // IOException.
                    case "-98":
                        status = "connesione persa";
                        Log.e("B:verifAuthCode", auth_json + " Connection failed");
                        teVi_instrction.setText(status);
                        break;

                    case "-99":
                        status = "AID not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_aid);
                        setReqCodeForm();
                        break;
                }
            }
        }.execute(link);

    }

    /**
     * Reads the phone field at call time, so the number sent is whatever the field holds when the
     * button or a permission result triggers it.
     */
    public void startReqAuthCode(){
        String deviceID = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        requestAuthCode(edTe_phone.getText().toString(), deviceID);
    }

    /**
     * Example: a PERMISSION_PHONE_STATE result that is granted calls startReqAuthCode twice and
     * then updateLocation; a PERMISSION_FINE_LOCATION result runs only the last block. Other
     * request codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cases fall through into the following ones
        switch (requestCode) {
            case Config.PERMISSION_PHONE_STATE:

                // grantResults can be empty when the permission request is interrupted, hence the
                // length check before indexing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startReqAuthCode();
                } else {
                    Toast.makeText(getBaseContext(), "Per procedere è nesessario fornire i permessi richiesti.", Toast.LENGTH_SHORT).show();
                }

            case Config.PERMISSION_READ_CONTACTS:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startReqAuthCode();
                } else {
                    Toast.makeText(getBaseContext(), "Per procedere è nesessario fornire i permessi richiesti.", Toast.LENGTH_SHORT).show();
                }

            case Config.PERMISSION_FINE_LOCATION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateLocation();
                } else {
                    Toast.makeText(getBaseContext(), "Per procedere è nesessario fornire i permessi richiesti.", Toast.LENGTH_SHORT).show();
                }

                return;


        }

    }

    /**
     * Sends the code request with the device description, the stored aid and username, the phone
     * number and the encoded address, then moves to the insert-code panel on "0"; other replies
     * only change the instruction text, except "-99".
     */
    private void requestAuthCode(String tel, String ID) {

        String phoneNum = tel;
        // Empty input is replaced with the text "null", so the telefono parameter is always
        // present, for example "telefono=null".
        if (phoneNum == null || phoneNum == "" || phoneNum.isEmpty() ) {
            phoneNum = "null";
        }

        // nome_device uses BRAND while modello uses MANUFACTURER; for brand "acme" and model "X1"
        // nome_device becomes "acme X1" and is sent as "acme+X1".
        String os = "Android", nome_device = Build.BRAND + " " +Build.MODEL;

        // Shown before the reply arrives; the error branches below overwrite it.
        teVi_instrction.setText(R.string.instr_inscode);

        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String aid = sharedPref.getString("aid", null );
        String username = sharedPref.getString("username", null);

        String modello = Build.MANUFACTURER + " " + Build.MODEL;

        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run; if it did, the values would be sent unencoded.
        try {
            nome_device = URLEncoder.encode(nome_device,"utf-8");
            username = URLEncoder.encode(username,"utf-8");
            modello = URLEncoder.encode(modello,"utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // deviceAddress was already encoded in updateLocation and is not encoded again here.
        String link = Config.URL_AUTH + "?class=CDispositivo&method=richiesta_codice&aid="+aid+"&id_device="+ID+"&posizione="+this.deviceAddress+"&telefono="+phoneNum+"&username="+username+"&modello="+modello+"&os="+os+"&nome_device="+nome_device;


        new AuthRequest() {
            @Override
            protected void onPostExecute(String auth_json) {
                String status;
                switch(auth_json){

                    // Only here does infoMessage get the insert-code instruction before the panel
                    // switch.
                    case "0":
                        infoMessage = getResources().getString(R.string.instr_inscode);
                        setVerifCodeForm();
                        break;

                    // The labels mean different things than in isAuth: here "-1" shows the
                    // revoked-device message, and the request panel stays visible so the user can
                    // retry.
                    case "-1":
                        status = "Device Revocato";
                        Log.e("A:reqAuthCode", auth_json + " " + status);
                        teVi_instrction.setText(R.string.errore_device_rev);
                        break;

                    case "-2":
                        status = "Numero massimo di tentativi";
                        Log.e("A:reqAuthCode", auth_json + " " + status);
                        teVi_instrction.setText(R.string.errore_num_max);
                        break;

                    case "-3":
                        status = "Richiesta giornaliera";
                        Log.e("A:reqAuthCode", auth_json + " " + status);
                        teVi_instrction.setText(R.string.errore_dayly_request);
                        break;

                    case "ko":
                        status = "L'invio dati non è stato eseguito in modo corretto.";
                        Log.e("B:verifAuthCode", auth_json + " ko");
                        teVi_instrction.setText(status);
                        break;

                    case "-98":
                        status = "connesione persa";
                        Log.e("B:verifAuthCode", auth_json + " Connection failed");
                        teVi_instrction.setText(status);
                        break;

                    // Re-shows the request panel with the AID error; setReqCodeForm rebinds the
                    // same listeners.
                    case "-99":
                        status = "AID not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_aid);
                        setReqCodeForm();
                        break;

                }
            }
        }.execute(link);

    }

    /**
     * Calls verifica_codice like isAuth but adds the typed code; "0" opens MainActivity, and the
     * error replies return to the insert-code or request-code panel or only change the message.
     */
    private void verifAuthCode(String aid, String deviceID, String code) {

        String link = Config.URL_AUTH + "?class=CDispositivo&method=verifica_codice&aid="+aid+"&id_device="+deviceID+"&codice="+code;
        new AuthRequest() {
            @Override
            protected void onPostExecute(String auth_json) {
                String status;

                switch(auth_json){
                    // Unlike isAuth, this success path starts MainActivity without calling
                    // initializeApplication.
                    case "0":
                        Intent myIntent = new Intent(InitActivity.this,  MainActivity.class);
                        InitActivity.this.startActivity(myIntent);
                        break;

                    // A wrong code keeps the insert-code panel; setVerifCodeForm shows
                    // infoMessage, which now holds the same error text, and the code field keeps
                    // what was typed.
                    case "-1":
                        status = "Codice errato";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        teVi_instrction.setText(R.string.errore_errcode);
                        infoMessage = getResources().getString(R.string.errore_errcode);

                        setVerifCodeForm();
                        break;

                    case "-2":
                        status = "Codice Revocato";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        teVi_instrction.setText(R.string.errore_codicerevoc);
                        infoMessage = getResources().getString(R.string.errore_codicerevoc);
                        break;

                    // An expired code sends the user back to request a new one.
                    case "-3":
                        status = "Codice Scaduto";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_codice_scaduto);
                         setReqCodeForm();
                        break;

                    case "-4":
                        status = "Device not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.error_notAuth);
                        setReqCodeForm();
                        break;

                    case "-5":
                        status = "Device not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_no_user);
                        setReqCodeForm();
                        break;

                    case "-6":
                        status = "Device not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_no_mail);
                        setReqCodeForm();
                        break;

                    case "ko":
                        status = "L'invio dati non è stato eseguito in modo corretto.";
                        Log.e("B:verifAuthCode", auth_json + " ko");
                        teVi_instrction.setText(status);
                        break;

                    case "-98":
                        status = "connesione persa";
                        Log.e("B:verifAuthCode", auth_json + " Connection failed");
                        teVi_instrction.setText(status);
                        break;

                    case "-99":
                        status = "AID not found";
                        Log.e("B:verifAuthCode", auth_json + " " + status);
                        infoMessage = getResources().getString(R.string.errore_aid);
                        setReqCodeForm();
                        break;
                }
            }
        }.execute(link);


    }

    /**
     * Runs on the AuthRequest background thread and returns the body on HTTP 200, "-98" on any
     * other status or I/O failure, and null on a malformed link.
     */
    private String performHTTPresponse(String link){

        String response = null;

        try {
            // Query string is left out of the log, it carries codes and user data
            Log.i("URL", link.split("\\?")[0]);
            URL url = new URL(link);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A timeout throws SocketTimeoutException, an IOException, so a server silent for 10 s
            // after connecting, or unreachable within 15 s, yields "-98".
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.connect();

            int responseCode = conn.getResponseCode();
            Log.i("RESPCODE", String.valueOf(responseCode));
            // Only 200 counts as success; a 404 or 500, for example, is reported as "-98" like a
            // lost connection.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                response = convertStreamToString(inputStream);
                inputStream.close();
                Log.i("RESPONSE", response);
            }else{
                response = "-98";
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            // response is still null here, which the callers' switch statements receive.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            response = "-98";
        }

        return response;
    }

    /**
     * The "\A" delimiter matches only at the start of input, so the single token is the whole
     * stream; an empty stream yields "". The text is not trimmed, so callers' switches match only
     * bodies that equal one of their labels exactly.
     */
    static String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Both branches call recreate(), so the orientation does not change the outcome: onCreate runs
     * again, rebuilds the location client and, with stored credentials, repeats isAuth.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;

        // recreate() inflates the layout again through onCreate, which binds the fields and listeners to it
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recreate();
        }else{
            recreate();
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The activity is registered as both callback listeners, so connection results arrive in
        // onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        // mGoogleApiClient is assigned during onCreate, so it is set by the time the activity is
        // destroyed.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /** Calls the auth service off the UI thread; onPostExecute gets the answer back on it. */
    private abstract class AuthRequest extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... link) {
            // Only the first URL is used; each caller passes exactly one link to execute.
            return performHTTPresponse(link[0]);
        }
    }


    /**
     * Enables the login button only when the aid has at least three characters and username and
     * password are non-empty. Example: aid "AB" keeps the button disabled and grey; "ABC" with
     * both other fields filled turns it green and clickable.
     */
    private class teWaInit implements TextWatcher {

        public void afterTextChanged(Editable e) {

            if (edTe_aid.length() >= 3 && edTe_user.length() > 0 && edTe_pass.length() > 0 )
            {

                btnLogin.setEnabled(true);
                btnLogin.setBackgroundColor(getResources().getColor(R.color.materialGreen));
                btnLogin.setTextColor(Color.WHITE);
                // Full opacity here versus 0.3 in the disabled branch is what visually separates
                // the two states, along with the colours.
                btnLogin.setAlpha(1.0f);
            }
            else
            {
                btnLogin.setEnabled(false);
                btnLogin.setBackgroundColor(Color.LTGRAY);
                btnLogin.setTextColor(Color.DKGRAY);
                btnLogin.setAlpha(0.3f);
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {

        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

        }

    }




}
