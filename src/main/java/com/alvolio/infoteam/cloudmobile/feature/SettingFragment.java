/*
 * Settings screen that shows the saved AID and username from the app's private SharedPreferences
 * file, named after the package, and offers two ways to change them. Tapping the new-AID text
 * wipes the whole file and relaunches the app through its launch intent. Tapping the new-user text
 * swaps the top panel for a username and password form. That form's button wipes the file, writes
 * back the old AID with the typed credentials, drops session cookies and relaunches.
 * WebViewFragment reads the same file and the same "aid", "username" and "password" keys.
 */
package com.alvolio.infoteam.cloudmobile.feature;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvolio.infoteam.cloudmobile.R;

public class SettingFragment extends Fragment {

    private TextView teVi_currentAid, teVi_newAid, teVi_newUser, teVi_currUser;
    private LinearLayout liLay_newUsSet;
    private RelativeLayout reLay_topSet;
    private EditText edTe_userSet, edTe_passSet;
    private Button btn_logSet;

    public SettingFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lol_setting, container, false);
        teVi_currentAid = v.findViewById(R.id.teVi_currentAid);
        teVi_newAid = v.findViewById(R.id.teVi_nuovoAid);
        teVi_newUser = v.findViewById(R.id.teVi_nuovoUser);
        teVi_currUser = v.findViewById(R.id.teVi_currentUsername);
        liLay_newUsSet = v.findViewById(R.id.liLay_newUsSet);
        reLay_topSet = v.findViewById(R.id.reLay_topSet);
        edTe_userSet = v.findViewById(R.id.edTe_userSetting);
        edTe_passSet = v.findViewById(R.id.edTe_passSetting);
        btn_logSet = v.findViewById(R.id.btn_logSet);
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Final because the button listener below captures it. The AID written back later is this
        // value, read when the view was created, not a fresh read.
        final String restoredAID = sharedPrefs.getString("aid", null);
        String restoredUser = sharedPrefs.getString("username", null);
        // The username line is only filled when an AID exists. If an AID is saved but no username,
        // the label reads "Username: null", since concatenation turns null into that text.
        if (restoredAID != null) {
            teVi_currentAid.setText("AID:" + restoredAID);
            teVi_currUser.setText("Username: " + restoredUser);
        }
        teVi_newAid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancello le shared pref e relancio
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                // clear() removes every key, and commit() writes synchronously, so the emptied
                // file is stored before the relaunch begins.
                editor.clear().commit();
                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                // With CLEAR_TOP, if the launch activity is already in the task, the activities
                // above it are closed instead of a new copy being stacked on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        teVi_newUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mostro layout per username e pass
                reLay_topSet.setVisibility(View.GONE);
                // This only swaps visibility. Nothing is saved until btn_logSet is pressed.
                liLay_newUsSet.setVisibility(View.VISIBLE);
            }
        });
        btn_logSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancello le shared pref, salvo username, pass, aid e riavvio
                SharedPreferences.Editor editorDel = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                // Clearing first and committing on its own editor means only the three keys
                // written next survive. Any other stored key is dropped.
                editorDel.clear().commit();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                // If no AID was saved, restoredAID is null, and putString with null removes the
                // key, so the app restarts without an AID.
                editor.putString("aid", restoredAID);
                // The Editable's text is stored as typed, with no trimming. An empty field stores
                // an empty string.
                editor.putString("username", String.valueOf(edTe_userSet.getText()));
                editor.putString("password", String.valueOf(edTe_passSet.getText()));
                editor.commit();
                // Session cookies are removed so the next WebViewFragment load does not carry the
                // previous session into the new login.
                CookieManager.getInstance().removeSessionCookie();
                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
