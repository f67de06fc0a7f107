/*
 * Lists the stored notifications in a RecyclerView, or shows a "no notifications" panel instead
 * when there are none. The list is read once, in onCreateView, through getAllNotif, which opens a
 * MySQLiteHelper, queries and closes it. Nothing reloads the list afterwards: onResume and the
 * other lifecycle overrides only call super. So notifications stored while the view exists appear
 * only once the view is created again.
 */
package com.alvolio.infoteam.cloudmobile.feature;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvolio.infoteam.cloudmobile.NotifAdapter;
import com.alvolio.infoteam.cloudmobile.R;
import com.alvolio.infoteam.cloudmobile.model.AWSNotification;
import com.alvolio.infoteam.cloudmobile.model.MySQLiteHelper;

import java.util.List;

public class NotifFragment extends Fragment {
    private RecyclerView reVi_notifList;
    private List<AWSNotification> allNotif;
    private NotifAdapter adapter;
    private LinearLayout liLayAlertNoNotif;

    public NotifFragment() {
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
        View v = inflater.inflate(R.layout.fragment_lol_notif, container, false);
        allNotif = getAllNotif();
        reVi_notifList = v.findViewById(R.id.reVi_notList);
        liLayAlertNoNotif = v.findViewById(R.id.liLay_alert_no_notif);
        // A null result and an empty list both take this branch. The RecyclerView is set to GONE
        // so it takes no layout space, and no adapter is created, so the adapter field stays null.
        if (allNotif == null || !(allNotif.size() > 0)) {
            //mostro messaggio nessuna notifica ricevuta
            reVi_notifList.setVisibility(View.GONE);
            liLayAlertNoNotif.setVisibility(View.VISIBLE);
        } else {
            // The adapter receives the list just queried. The adapter and the vertical
            // LinearLayoutManager both use the activity's base context.
            adapter = new NotifAdapter(allNotif, getActivity().getBaseContext());
            reVi_notifList.setAdapter(adapter);
            reVi_notifList.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * A new helper is made on each call and closed right after the query, so no database helper is
     * kept in a field between view creations.
     */
    private List<AWSNotification> getAllNotif() {
        MySQLiteHelper db = new MySQLiteHelper(getActivity().getBaseContext());
        List<AWSNotification> queryResults = db.getAllNotif();
        db.close();
        return queryResults;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
