/*
 * Checks MainActivity's screen switching, Back handling, web sign-in and settings actions, with
 * credentials seeded before each test. Menu picks and clicks idle the main looper afterwards, so
 * committed fragment transactions have run before the assertions. The shadow WebView never
 * finishes loading by itself, so tests call onPageFinished on its client directly where the
 * sign-in script matters.
 */
package com.alvolio.infoteam.cloudmobile;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvolio.infoteam.cloudmobile.feature.InfoFragment;
import com.alvolio.infoteam.cloudmobile.feature.NotifFragment;
import com.alvolio.infoteam.cloudmobile.feature.SettingFragment;
import com.alvolio.infoteam.cloudmobile.feature.WebViewFragment;
import com.alvolio.infoteam.cloudmobile.utility.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The process-wide cookie store the app writes to; the tests read it and clear it here.
     */
    private final CookieManager cookies = CookieManager.getInstance();
    private MainActivity activity;

    @Before
    public void signIn() {
        // The password holds an apostrophe and a backslash so that the sign-in script's escaping
        // can be checked: it's \ ok must appear as it\'s \\ ok inside the quoted JavaScript
        // string.
        prefs().edit().putString("aid", "DEMO").putString("username", "mario").putString("password", "it's \\ ok").commit();
        // setup runs onCreate, so every test starts on the Gestione page.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // commit only schedules the fragment replacement; idling the looper applies it before the
        // test looks.
        shadowOf(app.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.frLay_container);
    }

    private WebView page() {
        return activity.findViewById(R.id.weVi_place);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnGestioneAndTheMenuShowsEachScreen() {
        assertEquals(Config.URL_GESTIONE, shown().getArguments().getString(Config.ARGS_URL));
        // Parallel arrays: item i must show screens[i] and, where urls[i] is not null, load that
        // URL; the last pick returns to Gestione.
        int[] items = {R.id.menu_pos, R.id.menu_guida, R.id.menu_notifiche, R.id.menu_impostazioni, R.id.menu_info, R.id.menu_gestione};
        Class<?>[] screens = {WebViewFragment.class, WebViewFragment.class, NotifFragment.class, SettingFragment.class, InfoFragment.class, WebViewFragment.class};
        String[] urls = {Config.URL_POS, Config.URL_GUIDA, null, null, null, Config.URL_GESTIONE};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertEquals(screens[i], shown().getClass());
            if (urls[i] != null) {
                assertEquals(urls[i], shown().getArguments().getString(Config.ARGS_URL));
            }
        }
    }

    @Test
    public void backGoesBackInThePageWhileItHasHistory() {
        // With history, Back steps back once in the page and the activity stays; without it,
        // goBack is not called again and the activity finishes.
        shadowOf(page()).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page()).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page()).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page()).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gestioneSetsTheCookiesAndSignsInWithTheSavedCredentials() {
        // Both cookie domains get the aid and the token value.
        for (String domain : new String[]{Config.COOKIE_DOMINE_APP, Config.COOKIE_DOMINE_DEMO}) {
            assertTrue(cookies.getCookie(domain).contains("aid=DEMO"));
            assertTrue(cookies.getCookie(domain).contains(Config.COOKIE_TOKEN_VALUE));
        }
        assertEquals(Config.URL_GESTIONE, shadowOf(page()).getLastLoadedUrl());
        // The progress bar shows until the page reports that it has finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        shadowOf(page()).getWebViewClient().onPageFinished(page(), Config.URL_GESTIONE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // Right after onPageFinished, the last load is the sign-in script rather than the page.
        String script = shadowOf(page()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:(function(){"));
        assertTrue(script, script.contains("getElementById('username').value = 'mario';"));
        assertTrue(script, script.contains("getElementById('password').value = 'it\\'s \\\\ ok';"));
        // The user agent ends with a space followed by the package name.
        assertTrue(page().getSettings().getUserAgentString().endsWith(" com.alvolio.infoteam.cloudmobile"));
    }

    @Test
    public void guidaSetsNoCookieAndRunsNoLoginScript() {
        // Setup already set the Gestione cookies, so they are cleared first; otherwise a leftover
        // cookie would hide whether Guida sets one.
        cookies.removeAllCookies(null);
        menu(R.id.menu_guida);
        assertNull(cookies.getCookie(Config.COOKIE_DOMINE_APP));
        assertEquals(Config.URL_GUIDA, shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void nuovoAidClearsEverythingAndRestartsAtAnEmptyAidForm() {
        menu(R.id.menu_impostazioni);
        assertEquals("AID:DEMO", text(R.id.teVi_currentAid));
        assertEquals("Username: mario", text(R.id.teVi_currentUsername));
        click(R.id.teVi_nuovoAid);
        // Nuovo aid removes every saved preference, the aid included.
        assertTrue(prefs().getAll().isEmpty());
        Intent restart = shadowOf(app).getNextStartedActivity();
        // The restart intent is built into a real InitActivity to show that the aid form comes
        // back empty.
        InitActivity init = Robolectric.buildActivity(InitActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, init.findViewById(R.id.liLa_reqAid).getVisibility());
        assertEquals("", ((EditText) init.findViewById(R.id.edTe_aid)).getText().toString());
    }

    @Test
    public void nuovoUtenteKeepsTheAidSavesTheUserAndDropsTheSession() {
        menu(R.id.menu_impostazioni);
        click(R.id.teVi_nuovoUser);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liLay_newUsSet).getVisibility());
        // The new-user form replaces the top section of the settings screen.
        assertEquals(View.GONE, activity.findViewById(R.id.reLay_topSet).getVisibility());
        ((EditText) activity.findViewById(R.id.edTe_userSetting)).setText("luigi");
        ((EditText) activity.findViewById(R.id.edTe_passSetting)).setText("nuova");
        click(R.id.btn_logSet);
        assertEquals("DEMO", prefs().getString("aid", null));
        assertEquals("luigi", prefs().getString("username", null));
        assertEquals("nuova", prefs().getString("password", null));
        // The session cookie is gone before InitActivity starts with the new user.
        assertNull(cookies.getCookie(Config.COOKIE_DOMINE_APP));
        assertEquals(InitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoShowsTheVersionAndItsLinksOpenTheirPages() {
        int[] links = {R.id.teVi_website, R.id.teVi_support, R.id.teVi_privacy};
        String[] urls = {Config.URL_WEBSITE, Config.URL_SUPPORTO, Config.URL_PRIVACY};
        // Info is reopened on each pass because a link replaces it with its web page.
        for (int i = 0; i < links.length; i++) {
            menu(R.id.menu_info);
            // The expected text relies on the build's version name.
            assertEquals("Versione 1.0", text(R.id.teVi_version));
            click(links[i]);
            assertEquals(urls[i], shadowOf(page()).getLastLoadedUrl());
        }
    }
}
