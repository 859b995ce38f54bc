package com.JalsaNo.Util;

import com.JalsaNo.Main.JalsaNoMain;

/**
 * Helpers for the list of prioritised (private and recorded) call ids kept in
 * JalsaNoMain.callprio.
 */
public class UtilFunation {

    /**
     * Appends the id, so the list stays ordered from oldest to most recent call. Callers remove
     * an earlier entry for the same id first.
     */
    public static void AddPrioCall(long id) {
        JalsaNoMain.callprio.add(id);
        Log.v("PTT", "AddPrioCall " + id + " size " + JalsaNoMain.callprio.size());
    }
}
