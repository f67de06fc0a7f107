/*
 * Holds app-wide constants: permission request codes, external web addresses, the authorization
 * service address, fragment argument keys, shared-preference keys, cookie domains and value, and
 * an intent extra key. All of them are static final, so the authorization address override is read
 * only once, when the class is first loaded.
 */
package com.alvolio.infoteam.cloudmobile.utility;

public class Config {
    //  tipi di permessi
    public static final int PERMISSION_FINE_LOCATION = 0xA2;
    /**
     * The four permission codes have distinct values, so each can be told apart from the others.
     */
    public static final int PERMISSION_PHONE_STATE = 0x7A;
    public static final int PERMISSION_READ_CONTACTS = 0x7C;
    public static final int PERMISSION_WRITE_CONTACTS = 0x84;
    public static final String PERMISSIONS_REQUEST_CAMERA_MSG = "Per procedere è nesessario fornire i permessi richiesti.";

    //  url siti esterni
    public static final String URL_POS = "https://app.vendor.example/store/";
    public static final String URL_WEBSITE = "http://www.vendor.example";
    public static final String URL_SUPPORTO = "http://supporto.vendor.example";
    public static final String URL_PRIVACY = "http://www.vendor.example/sicurezza/privacy-riservatezza-dati.html";
    public static final String URL_GUIDA = "http://demo.vendor.example/manual/index.html";
    public static final String URL_GESTIONE = "https://app.vendor.example";

    //  servizio di autorizzazione dei dispositivi; la proprietà cloudmobile.auth.url lo sostituisce
    public static final String URL_AUTH = System.getProperty("cloudmobile.auth.url",
            "https://auth.service.example/webservices/GoCMSAuthenticator/WebServicesRouter.php");

    //  argomenti inviati ai fragment
    public static final String ARGS_URL = "url";
    /**
     * DefineFragment stores the cookie flag under this key as a boolean, next to the URL under
     * ARGS_URL.
     */
    public static final String ARGS_REQUIRE_COOKIE = "require_cookie";

    //  chiavi di sharedpreferences
    public static final String SHARED_PREF_AID = "aid";
    /**
     * These strings are the keys written to the preferences, so renaming one makes values saved
     * under the old name unreachable.
     */
    public static final String SHARED_PREF_USERNAME = "username";
    public static final String SHARED_PREF_PASS = "password";

    //  params per cookie
    public static final String COOKIE_DOMINE_APP = "https://app.vendor.example";
    public static final String COOKIE_DOMINE_DEMO = "https://demo.vendor.example";
    /**
     * The value is in cookie name=value form and goes with the two domains above.
     */
    public static final String COOKIE_TOKEN_VALUE = "cmtoken=YOUR_CM_TOKEN";

    //  extra per le intent
    public static final String EXTRA_NOTIF_ID = "notifId";
}
