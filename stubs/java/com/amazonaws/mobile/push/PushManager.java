/*
 * Stand-in for the push manager of the AWS mobile client, which registers the device with the
 * cloud push service. That service is not rebuilt: registration needs no network, the endpoint is
 * made from the device's id, and the state listener hears of it on the main thread.
 */
package com.amazonaws.mobile.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class PushManager {

    public interface PushStateListener {
        void onPushStateChange(PushManager pushManager, boolean isEnabled);
    }

    private static PushStateListener pushStateListener;
    private String endpointArn;

    public PushManager(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                endpointArn = "arn:aws:sns:local:endpoint/GCM/" + context.getPackageName() + "/"
                        + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (pushStateListener != null) {
                    pushStateListener.onPushStateChange(PushManager.this, true);
                }
            }
        });
    }

    public static void setPushStateListener(PushStateListener listener) {
        pushStateListener = listener;
    }

    public String getEndpointArn() {
        return endpointArn;
    }
}
