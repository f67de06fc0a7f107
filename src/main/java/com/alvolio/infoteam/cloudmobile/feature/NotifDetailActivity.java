/*
 * Shows the title and text of one stored notification, chosen by the "notifId" string extra of the
 * launching intent and fetched through MySQLiteHelper.getNotifByID. The action bar gets an up
 * button.
 */
package com.alvolio.infoteam.cloudmobile.feature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvolio.infoteam.cloudmobile.R;
import com.alvolio.infoteam.cloudmobile.model.AWSNotification;
import com.alvolio.infoteam.cloudmobile.model.MySQLiteHelper;

import java.util.List;

public class NotifDetailActivity extends AppCompatActivity {
    private TextView teViPushTitle, teViPushText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_detail);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        teViPushTitle = findViewById(R.id.teVi_pushTitle);
        teViPushText = findViewById(R.id.teVi_pushText);
        Intent intent = getIntent();
        if (intent.hasExtra("notifId")) {
            String currId = intent.getStringExtra("notifId");
            List<AWSNotification> notifByID = new MySQLiteHelper(getBaseContext()).getNotifByID(currId);
            // Only a result of exactly one row is shown. A missing extra, no match, or several
            // rows sharing the id all leave both text views with whatever the layout gives them.
            if (notifByID.size() == 1) {
                AWSNotification currNotif = notifByID.get(0);
                teViPushTitle.setText(currNotif.getTitle());
                teViPushText.setText(currNotif.getText());
            }
        }
    }


}
