/*
 * Stand-in for the AWS mobile client of the AWS Mobile Hub push integration, which can't be had
 * here. It holds only what InitActivity calls: one client for the app, made the first time, and
 * its PushManager.
 */
package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.mobile.push.PushManager;

public class MyAWSMobileClient {
    private static MyAWSMobileClient instance;
    private final PushManager pushManager;

    private MyAWSMobileClient(Context context) {
        pushManager = new PushManager(context);
    }

    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (instance == null) {
            instance = new MyAWSMobileClient(context.getApplicationContext());
        }
    }

    public static MyAWSMobileClient defaultMobileClient() {
        return instance;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
