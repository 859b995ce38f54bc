/*
 * Base for chat-row holders: each keeps its MessagesAdapter and Context and forwards clicks to the
 * adapter's MessageListener with the row position. It also provides helpers to find an activity,
 * limit media work and turn map links into view intents. Subclasses fill rows in bind and accept
 * progress and media-state updates.
 */
package com.JalsaNo.Main.IM;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.JalsaNo.Main.MediaUtils;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Util.MTUtil;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Limit on media in flight, counting items still compressing plus entries in the listener's
     * disposable map.
     */
    private static final int MAX_UPLOADS_MEDIA = 3;
    final MessagesAdapter adapter;
    Context context;

    public BaseMessageViewHolder(@NonNull View itemView, MessagesAdapter adapter, Context context) {
        super(itemView);
        this.adapter = adapter;
        itemView.setLongClickable(true);
        this.context = context;
    }

    /**
     * Uses the view's own context when it is an AppCompatActivity, else the JalsaNoMain instance,
     * and returns null only when that is also null.
     */
    @Nullable
    protected AppCompatActivity findActivity(View root) {
        // Check if a view is within activity
        if (root.getContext() instanceof AppCompatActivity) {
            return (AppCompatActivity) root.getContext();
        } else {
            if (JalsaNoMain.getInstance() != null) {
                return JalsaNoMain.getInstance();
            } else {
                return null;
            }
        }
    }

    public abstract void bind(RowIMData rowIMData);

    /**
     * Allows work while the sum stays below three: 1 compressing plus 1 tracked gives 2 and
     * passes, while 2 plus 1 gives 3 and fails.
     */
    public boolean canUploadMedia(MediaUtils mediaUtils) {
        return mediaUtils.getMapCompressingItems().size() + adapter.getMessageListener().getDisposableItemsMap().size() < MAX_UPLOADS_MEDIA;
    }

    public Intent getMapMarkerIntent(String url) {
        // For "...maps/?q=32.1,34.8" the text after "=" splits into lat 32.1 and lng 34.8, giving
        // "geo:32.1,34.8?q=32.1,34.8" for a map app and a maps search URL as the browser fallback.
        if (url.contains("https://www.google.com/maps/?q=")) { //send a latitude amp longitude location
            String coordinates[] = url.split("=")[1].split(",");
            Double lat = Double.parseDouble(coordinates[0]);
            Double lng = Double.parseDouble(coordinates[1]);

            Uri mapUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
            Uri browserUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + lat + "," + lng);
            Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
            if (MTUtil.isIntentResolvedAny(context, intent)) {
                Log.d("PTT", "map_ptt getMapMarkerIntent mapUri " + mapUri);
                return intent;
            } else {
                intent = new Intent(Intent.ACTION_VIEW, browserUri);
                if (MTUtil.isIntentResolvedAny(context, intent)) {
                    Log.d("PTT", "map_ptt getMapMarkerIntent browserUri " + browserUri);
                    return intent;
                }
            }
        }

        // Reached for any other link, or when neither coordinate intent resolves.
        Log.d("PTT", "map_ptt getMapMarkerIntent url " + url);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Override
    public void onClick(View view) {
        // With no listener, clicks are ignored.
        if (adapter.getMessageListener() != null) {
            adapter.getMessageListener().onItemClick(view, getAdapterPosition());
        }
    }

    public abstract void setProgress(int progress);

    public abstract void updateMediaLayouts(int state, String name);

}
