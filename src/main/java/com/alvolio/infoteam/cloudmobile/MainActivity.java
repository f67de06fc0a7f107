/*
 * Hosts every screen of the signed-in app as a fragment in the single container frLay_container.
 * The options menu picks a screen, DefineFragment builds it and showFragment swaps it in. Gestione
 * and POS pages are built with true and Guida with false; MainActivityTest checks that Gestione
 * gets the sign-in cookies and script while Guida gets neither. Back first steps back through a
 * web page's history, and only then leaves the activity.
 */
package com.alvolio.infoteam.cloudmobile;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alvolio.infoteam.cloudmobile.feature.WebViewFragment;
import com.alvolio.infoteam.cloudmobile.utility.Config;
import com.alvolio.infoteam.cloudmobile.utility.DefineFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the shown fragment itself, so adding
        // Gestione again here would throw that screen away and reload the page.
        if (savedInstanceState == null) {
            showFragment(DefineFragment.defineWvFragment(Config.URL_GESTIONE, true));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_gestione:
                showFragment(DefineFragment.defineWvFragment(Config.URL_GESTIONE, true));
                return true;
            case R.id.menu_pos:
                showFragment(DefineFragment.defineWvFragment(Config.URL_POS, true));
                return true;
            case R.id.menu_guida:
                showFragment(DefineFragment.defineWvFragment(Config.URL_GUIDA, false));
                return true;
            case R.id.menu_notifiche:
                showFragment(DefineFragment.defineNotifFragment());
                return true;
            case R.id.menu_impostazioni:
                showFragment(DefineFragment.defineSettingFragment());
                return true;
            case R.id.menu_info:
                showFragment(DefineFragment.defineInfoFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //  sostituisce la schermata mostrata
    public void showFragment(Fragment fragment) {
        // No back stack entry is added, so Back never returns to the previous screen; it either
        // steps back in the page history or closes the activity. commit is asynchronous, which is
        // why the tests idle the main looper after each menu pick.
        getFragmentManager().beginTransaction().replace(R.id.frLay_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getFragmentManager().findFragmentById(R.id.frLay_container);
        if (shown instanceof WebViewFragment && ((WebViewFragment) shown).canGoBack()) {
            ((WebViewFragment) shown).goBack();
        } else {
            super.onBackPressed();
        }
    }
}
