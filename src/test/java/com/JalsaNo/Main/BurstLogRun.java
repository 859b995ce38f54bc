package com.JalsaNo.Main;

import androidx.appcompat.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A user in the burst log: opens it from the menu, taps and long-presses rows, picks menu entries. */
final class BurstLogRun {
    /** Opens the burst log from the main screen's menu and returns its list. */
    static ListView open(JalsaNoMain main) {
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.burst_log));
        AppRun.waitFor(() -> false, 300);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        AppRun.waitFor(() -> false, 100);
    }

    /** Long-presses a row and picks an entry of the menu it opens. */
    static void longPress(ListView list, int position, int entry) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AppRun.waitFor(() -> false, 300);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        System.out.println("  long press on row " + (position + 1) + ": " + items.getAdapter().getItem(0) + " | " + items.getAdapter().getItem(1)
                + " -> " + items.getAdapter().getItem(entry));
        items.performItemClick(null, entry, entry);
        AppRun.waitFor(() -> false, 300);
    }

    /** The rows as the list shows them; bold ones are not played yet. */
    static void print(String title, ListView list) {
        System.out.println("== " + title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(android.R.id.text1), detail = row.findViewById(android.R.id.text2);
            boolean bold = name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD;
            System.out.println("  " + name.getText() + " | " + detail.getText() + (bold ? " (bold)" : ""));
        }
    }

    /** Whether the burst log's player is playing. */
    static boolean playing(JalsaNoMain main) {
        Object ops = ReflectionHelpers.getField(main.getBurstLogAdapter(), "burstOperations");
        android.media.MediaPlayer player = ReflectionHelpers.getField(ops, "mediaPlayer");
        return player != null && player.isPlaying();
    }
}
