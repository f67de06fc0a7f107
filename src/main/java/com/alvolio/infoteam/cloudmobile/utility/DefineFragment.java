/*
 * Builds the app's fragments. The web view fragment receives its address and cookie flag through
 * an arguments Bundle, and the other three are created with no arguments.
 */
package com.alvolio.infoteam.cloudmobile.utility;

import android.os.Bundle;

import com.alvolio.infoteam.cloudmobile.feature.InfoFragment;
import com.alvolio.infoteam.cloudmobile.feature.NotifFragment;
import com.alvolio.infoteam.cloudmobile.feature.SettingFragment;
import com.alvolio.infoteam.cloudmobile.feature.WebViewFragment;

public class DefineFragment {

//  return a WebViewFragment with required url
    public static WebViewFragment defineWvFragment(String url, Boolean withCookie){
        WebViewFragment fragment = new WebViewFragment();
        // Passing arguments through setArguments lets the system restore them when it recreates
        // the fragment.
        Bundle bundle = new Bundle();
        bundle.putString(Config.ARGS_URL, url);
        // putBoolean unboxes withCookie, so a null argument throws NullPointerException here.
        bundle.putBoolean(Config.ARGS_REQUIRE_COOKIE, withCookie);
        fragment.setArguments(bundle);
        return fragment;
    }

//  return a NotifFragment
    public static NotifFragment defineNotifFragment(){
        // Every call returns a new instance; nothing is cached.
        return new NotifFragment();
    }

//  return a SettingFragment
    public static SettingFragment defineSettingFragment(){
        return new SettingFragment();
    }

//  return a InfoFragment
    public static InfoFragment defineInfoFragment(){
        return new InfoFragment();
    }

}
