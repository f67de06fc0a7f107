/*
 * Lists stored notifications, one notif_row per entry, and opens NotifDetailActivity with the
 * tapped notification's id. The list is held by reference, not copied, so whoever changes it must
 * tell the adapter. getItemCount and onBindViewHolder both read the list directly.
 */
package com.alvolio.infoteam.cloudmobile;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvolio.infoteam.cloudmobile.feature.NotifDetailActivity;
import com.alvolio.infoteam.cloudmobile.model.AWSNotification;
import com.alvolio.infoteam.cloudmobile.utility.Config;

import java.util.List;

public class NotifAdapter extends RecyclerView.Adapter<NotifAdapter.NotifHolder> {
    private List<AWSNotification> notifList;
    private Context context;

    public NotifAdapter(List<AWSNotification> notifList, Context context) {
        this.notifList = notifList;
        this.context = context;
    }

    @Override
    public NotifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notif_row, parent, false);
        return new NotifHolder(v);
    }

    @Override
    public void onBindViewHolder(NotifHolder holder, int position) {
        // notif is final so that the click listener captures the item at this position. A recycled
        // row gets a new listener on every bind, so a tap never opens the item the row showed
        // before.
        final AWSNotification notif = notifList.get(position);
        holder.teVi_title.setText(notif.getTitle());
        holder.teVi_text.setText(notif.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  il context non è un'activity: serve un nuovo task
                Intent intent = new Intent(context, NotifDetailActivity.class);
                // Only the id is passed, under Config.EXTRA_NOTIF_ID; the title and text are not.
                intent.putExtra(Config.EXTRA_NOTIF_ID, notif.getIdNot());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifList.size();
    }

    static class NotifHolder extends RecyclerView.ViewHolder {
        private TextView teVi_title, teVi_text;

        /**
         * The two text views are looked up once per created row and reused on every bind.
         */
        NotifHolder(View v) {
            super(v);
            teVi_title = v.findViewById(R.id.teVi_rowTitle);
            teVi_text = v.findViewById(R.id.teVi_rowText);
        }
    }
}
