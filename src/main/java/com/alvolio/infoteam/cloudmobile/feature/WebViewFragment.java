/*
 * Hosts a WebView that opens the "url" argument. When "require_cookie" is true, it also logs in
 * with the credentials saved in the app's SharedPreferences. In that case it first sets the Config
 * token cookie and an "aid" cookie on both Config domains. After the first page finishes, it runs
 * a one-time javascript: URL that fills the page's username and password fields and submits
 * "form-login". The loginUrl field carries that script from onCreateView to the WebViewClient.
 * canGoBack and goBack expose the WebView history to the caller.
 */
package com.alvolio.infoteam.cloudmobile.feature;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alvolio.infoteam.cloudmobile.R;
import com.alvolio.infoteam.cloudmobile.utility.Config;

public class WebViewFragment extends Fragment {
    private ProgressBar mProgBar;
    private WebView weVi_placeholder;
    private String loginUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be set, with a "url" entry. getBoolean returns false when
        // "require_cookie" is absent, so no cookies or login script are used then.
        Bundle args = getArguments();
        String passedUrl = args.getString("url");
        Boolean passedCookie = args.getBoolean("require_cookie");
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String restoredAID = sharedPrefs.getString("aid", null);
        String restoredUser = sharedPrefs.getString("username", null);
        String restorePass = sharedPrefs.getString("password", null);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_placeholder, container, false);
        if (passedCookie != null && passedCookie) {
            // With no saved AID, this becomes the text "aid=null".
            String cookie_aid = "aid=" + restoredAID;
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookies are set before loadUrl below, so they are in place for the first request
            // to either domain.
            cookieManager.setCookie(Config.COOKIE_DOMINE_APP, Config.COOKIE_TOKEN_VALUE);
            cookieManager.setCookie(Config.COOKIE_DOMINE_DEMO, Config.COOKIE_TOKEN_VALUE);
            cookieManager.setCookie(Config.COOKIE_DOMINE_APP, cookie_aid);
            cookieManager.setCookie(Config.COOKIE_DOMINE_DEMO, cookie_aid);
        }
        weVi_placeholder = v.findViewById(R.id.weVi_place);
        mProgBar = v.findViewById(R.id.progressBar);
        weVi_placeholder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every finished page, including the one reached after the
                // script submits the form.
                mProgBar.setVisibility(View.GONE);
                // loginUrl is assigned after loadUrl(passedUrl), but this callback runs later on
                // the main thread, so the first finish sees the script. Nulling it after one use
                // stops later pages from submitting the form again.
                if (loginUrl != null) {    //la pagina di login è caricata: lo script gira su di essa, una volta sola
                    weVi_placeholder.loadUrl(loginUrl);
                    loginUrl = null;
                }
            }
        });
        // The package name is appended to the default user agent rather than replacing it, so
        // pages still receive the normal browser string.
        String newUA = weVi_placeholder.getSettings().getUserAgentString().concat(" com.alvolio.infoteam.cloudmobile"); //non tolgo user agent standard e aggiungo altro
        weVi_placeholder.getSettings().setUserAgentString(newUA);
        weVi_placeholder.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is needed by the pages and by the injected login script, which runs through a
        // javascript: URL.
        weVi_placeholder.getSettings().setJavaScriptEnabled(true);
        weVi_placeholder.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        weVi_placeholder.getSettings().setSupportMultipleWindows(true);
        weVi_placeholder.loadUrl(passedUrl);
        // Both credentials pass through jsEscape. A missing username or password becomes the text
        // "null" via String.valueOf.
        if (passedCookie != null && passedCookie) {    //compilo e invio il form di login con le credenziali salvate
            loginUrl = "javascript:(function(){" +
                    "document.getElementById('username').value = '" + jsEscape(restoredUser) + "';" +
                    "document.getElementById('password').value = '" + jsEscape(restorePass) + "';" +
                    "document.getElementById(\"form-login\").submit();})()";
        }
        return v;
    }

    // escape per stringhe JavaScript tra apici singoli
    private static String jsEscape(String s) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not escaped again. For example, O'Br\en becomes O\'Br\\en.
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Both methods use the WebView set in onCreateView. Before the view exists, the field is null.
     */
    public boolean canGoBack() {
        return weVi_placeholder.canGoBack();
    }

    public void goBack() {
        weVi_placeholder.goBack();
    }

}
