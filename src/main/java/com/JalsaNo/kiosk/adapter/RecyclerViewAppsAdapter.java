/*
 * Binds a list of App objects to rows inflated from app_item, one row per list entry, and reports
 * taps through an optional listener along with the row's adapter position. clear() empties the
 * caller's own list too. Holders are made in onCreateViewHolder and filled by position in
 * onBindViewHolder. Each holder's click handler reads the listener field at tap time, so a
 * listener set after the rows exist still works.
 */
package com.JalsaNo.kiosk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.JalsaNo.Main.R;
import com.JalsaNo.kiosk.model.App;

import java.util.List;

/**
 * Rows of the kiosk application list: icon and name of each allowed application. It shows the
 * caller's list itself, so changes the caller makes appear after a notify.
 */
public class RecyclerViewAppsAdapter extends RecyclerView.Adapter<RecyclerViewAppsAdapter.AppViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<App> apps;
    private OnItemClickListener onItemClickListener = null;

    public RecyclerViewAppsAdapter(Context context, List<App> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Empties the list the caller passed in as well, then redraws every row.
     */
    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the row itself, while passing parent still
        // lets app_item's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        App app = apps.get(position);
        holder.appName.setText(app._name);
        // The else branch matters because holders are recycled: without it, a row whose app has no
        // icon would keep the previous app's icon.
        if (app._icon != null)
            holder.appIcon.setImageDrawable(app._icon);
        else
            holder.appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView appIcon;
        final TextView appName;

        AppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read at tap time so it follows moved rows; it may be
                    // RecyclerView.NO_POSITION (-1) for a row being removed, and the listener gets
                    // that value as is.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
