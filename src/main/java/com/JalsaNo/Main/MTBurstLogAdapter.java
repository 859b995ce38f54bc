package com.JalsaNo.Main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JalsaNo.DB.DbAdapter;
import com.JalsaNo.Util.Log;

import java.text.DateFormat;
import java.util.Vector;

/**
 * The burst log: lists the burst files BurstOperations finds in one session folder, replays one
 * of them, marks them played or not, and deletes them. Unplayed bursts show in bold and the one
 * playing is highlighted. Positions are indexes into the listed table, the same indexes
 * BurstOperations takes.
 */
public class MTBurstLogAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final BurstOperations burstOperations;
    private final DbAdapter db;
    private final String sessionFolder;
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    private Vector<BurstLogRowData> burstLogTable = new Vector<BurstLogRowData>();
    private int playingPosition = -1;

    public MTBurstLogAdapter(Context context, BurstOperations burstOperations, DbAdapter db, String sessionFolder) {
        this.mInflater = LayoutInflater.from(context);
        this.burstOperations = burstOperations;
        this.db = db;
        this.sessionFolder = sessionFolder;
        reload();
    }

    /**
     * Lists the folder again, with the played flag and duration the DB holds for each file. A
     * burst that is playing stays highlighted.
     */
    public void reload() {
        burstLogTable = burstOperations.getBurstLogs(db, sessionFolder);
        if (playingPosition >= burstLogTable.size())
            playingPosition = -1;
        notifyDataSetChanged();
    }

    public Vector<BurstLogRowData> getBurstLogTable() {
        return burstLogTable;
    }

    @Override
    public int getCount() {
        return burstLogTable.size();
    }

    @Override
    public BurstLogRowData getItem(int position) {
        return burstLogTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        return burstLogTable.get(position).b;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BurstLogRowData row = burstLogTable.get(position);
        TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
        TextView detailView = (TextView) convertView.findViewById(android.R.id.text2);

        // Outgoing bursts (direction 3) point up, received ones down.
        nameView.setText((row.d == 3 ? "\u2191 " : "\u2193 ") + row.c);
        nameView.setTypeface(null, "1".equals(row.g) ? Typeface.NORMAL : Typeface.BOLD);
        String duration = formatDuration(row.h);
        detailView.setText(dateFormat.format(row.f) + (duration.isEmpty() ? "" : "  " + duration));
        convertView.setBackgroundColor(position == playingPosition ? Color.LTGRAY : Color.TRANSPARENT);
        return convertView;
    }

    /**
     * Milliseconds as "m:ss"; nothing while the duration is not known yet.
     */
    private static String formatDuration(String millis) {
        try {
            long ms = Long.parseLong(millis);
            if (ms <= 0)
                return "";
            long seconds = (ms + 500) / 1000;
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Plays the burst at position; it is marked played when it ends.
     */
    public void replay(int position, JalsaNoMain activity) {
        if (position < 0 || position >= burstLogTable.size())
            return;
        playingPosition = position;
        notifyDataSetChanged();
        burstOperations.playBurst(position, this, activity, db);
    }

    /**
     * Plays the last burst recorded, which is kept outside the session folders.
     */
    public void replayLast() {
        burstOperations.playLastBurst(this);
    }

    /**
     * Called by BurstOperations for each playback it starts.
     */
    public MediaPlayer.OnCompletionListener finishPlaying(final int position, final JalsaNoMain activity) {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.v("PTT", "Files: burst " + position + " played");
                playingPosition = -1;
                mark(position, true);
            }
        };
    }

    /**
     * Ends the playing state after a playback that failed.
     */
    public void tryFinishing() {
        playingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Stores the played flag of the burst at position and shows it.
     */
    public void mark(int position, boolean played) {
        if (position < 0 || position >= burstLogTable.size())
            return;
        burstOperations.toggleMarking(position, played, burstLogTable, db);
        burstLogTable.get(position).g = played ? "1" : "0";
        notifyDataSetChanged();
    }

    /**
     * Deletes the burst file at position, or every listed burst file for -1, then lists again.
     */
    public void delete(int position) {
        burstOperations.deleteBursts(position, burstLogTable);
        playingPosition = -1;
        reload();
    }
}
