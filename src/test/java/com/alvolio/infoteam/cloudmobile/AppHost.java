/*
 * Replays a script of user actions against the app inside Robolectric and reports each result as
 * text and a picture. Each step runs its action, drains queued background work and posted UI work,
 * turns every activity the app asked to start into a live one, and then prints the topmost
 * unfinished activity. AsyncTask background work is held in a list rather than run, so nothing
 * advances between steps. The activity list serves as the back stack, and pages remembers which
 * URL each WebView last finished.
 */
package com.alvolio.infoteam.cloudmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here, not a test (mvn test does not run it; start.sh does): Robolectric starts the
 * app at its launcher activity as the phone would, starts each activity that the app opens, and after
 * every step prints what the screen shows and saves its picture as target/screen-N.png. The steps come
 * one a line from the file -Dhost.input ("quit" ends):
 * ID=TEXT types into a field, click:ID taps a view, menu:ID picks a menu item, back presses Back,
 * launch starts the app again, push:ID|TITLE|TEXT delivers a push.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity built so far, in start order; finished ones stay in the list and current
     * skips them.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final List<Runnable> background = new ArrayList<>();
    /**
     * Last URL for which onPageFinished was delivered to each WebView, so that each page load is
     * reported to the app once.
     */
    private final Map<WebView, String> pages = new HashMap<>();
    private String lastToast;
    private int pictures;

    @Test
    public void run() throws IOException {
        //  the phone's own id, which the app sends as id_device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        ShadowLog.stream = System.out;
        // From here on, every AsyncTask's background part is appended to background instead of
        // running, so settle decides when it runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        step("launch");
        if (System.getProperty("host.input") != null) {
            BufferedReader in = new BufferedReader(new FileReader(System.getProperty("host.input")));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                if (!line.trim().isEmpty()) {
                    step(line.trim());
                }
            }
        }
    }

    private void step(String step) throws IOException {
        // With no unfinished activity, for example after Back closed the last one, only launch and
        // push are accepted; every other step is refused before anything runs.
        if (current() == null && !step.equals("launch") && !step.startsWith("push:")) {
            System.out.println("l'app è chiusa: launch la riapre");
            return;
        } else if (step.equals("launch")) {
            // The launch intent is only requested here; Robolectric records it and the loop below
            // builds the activity. NEW_TASK is needed because the application context starts it.
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (step.equals("back")) {
            current().onBackPressed();
        } else if (step.startsWith("menu:")) {
            shadowOf(current()).clickMenuItem(id(step.substring(5)));
        } else if (step.startsWith("push:")) {
            // The limit 3 keeps any further bars inside the text: push:7|Hi|a|b gives id 7, title
            // Hi and text a|b. Fewer than three fields throws ArrayIndexOutOfBoundsException.
            String[] fields = step.substring(5).split("\\|", 3);
            push(app, fields[0], fields[1], fields[2]);
        } else if (step.startsWith("click:") || step.contains("=")) {
            // click: is tested first, so click:x=y clicks a view named x=y, while edTe_aid=DEMO
            // names edTe_aid and types DEMO.
            String name = step.startsWith("click:") ? step.substring(6) : step.substring(0, step.indexOf('='));
            View view = current().findViewById(id(name));
            if (view == null) {
                System.out.println("nessuna vista " + name + " in " + current().getClass().getSimpleName());
                return;
            } else if (step.startsWith("click:")) {
                //  a tap reaches the nearest view that listens for it
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            } else {
                ((EditText) view).setText(step.substring(step.indexOf('=') + 1));
            }
        } else {
            System.out.println("passo sconosciuto: " + step);
            return;
        }
        // Runs the step's queued background work and what it posted back first, so that activities
        // started from a background result are found by the loop below.
        settle(background);
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop ends once every start
        // is handled, including starts made by the activities built inside it.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("(apre fuori dall'app: " + next.getAction() + ")");
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup drives the new activity through create, start and resume until it is
                // visible, using the recorded intent so that its extras reach it.
                activities.add(Robolectric.buildActivity(type, next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle(background);
        }
        show(step);
    }

    /** Runs the work handed to the background (the auth calls), then what it posts back to the UI thread. */
    static void settle(List<Runnable> background) {
        // Runs in queue order; work queued during a run is still picked up because the list is
        // rechecked each pass. Idling the main looper afterwards delivers results such as
        // onPostExecute.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a push as the system does to the receivers that the manifest declares for it. */
    static void push(Application app, String id, String title, String text) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id_notif", id).putExtra("title", title).putExtra("text", text);
        // Each receiver declared for this action is created by reflection, which needs a public
        // no-argument constructor. It is called at once with the application context.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private Activity current() {
        // Scans newest first and skips activities that are finishing, so once a screen finishes
        // the one below it is current again.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    private void show(String step) throws IOException {
        Activity activity = current();
        System.out.println("== " + step + " -> " + (activity == null ? "app chiusa" : activity.getClass().getSimpleName()));
        if (activity == null) {
            return;
        }
        print(activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[finestra]");
            print(dialog.getWindow().getDecorView());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[toast] " + toast);
        }
        lastToast = toast;
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/screen-" + pictures++ + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + file + ")");
    }

    private void print(View v) {
        // isShown is false when the view or any parent is not visible, so a hidden form and all
        // its fields print nothing.
        if (!v.isShown()) {
            return;
        }
        String name = v.getId() > 0 ? " " + app.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof WebView) {
            WebView page = (WebView) v;
            String url = shadowOf(page).getLastLoadedUrl();
            // Only a new URL that does not start with javascript: counts as a finished page, so
            // the sign-in script the app loads through such URLs is never reported as another
            // page.
            if (!url.equals(pages.get(page)) && !url.startsWith("javascript:")) {
                //  by now the phone's WebView has loaded the page and says so to the app
                pages.put(page, url);
                shadowOf(page).getWebViewClient().onPageFinished(page, url);
            }
            // Checked again after onPageFinished, because that call may have loaded a script; a
            // javascript: URL then marks the sign-in with saved credentials.
            boolean login = shadowOf(page).getLastLoadedUrl().startsWith("javascript:");
            System.out.println("[pagina" + name + "] " + pages.get(page) + (login ? " (accesso con le credenziali salvate)" : ""));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof EditText ? "campo" : v instanceof Button ? "pulsante" : "testo";
            // For example, text abc prints as "abc", an empty field with hint Password prints as
            // (Password), and an empty text with no hint prints as "".
            String text = t.getText().length() > 0 || t.getHint() == null ? "\"" + t.getText() + "\"" : "(" + t.getHint() + ")";
            if (t.getText().length() > 0 || v instanceof EditText) {
                System.out.println("[" + kind + name + (v.isEnabled() ? "" : " disattivato") + "] " + text);
            }
        }
    }
}
