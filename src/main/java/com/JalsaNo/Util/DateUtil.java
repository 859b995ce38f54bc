package com.JalsaNo.Util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats times for display with the device's locale and its 12/24-hour setting.
 */
public class DateUtil {

    /**
     * Date and time of a timestamp in milliseconds, e.g. "3/14/24 9:05 PM".
     */
    public static String getTime(Context context, long timestamp) {
        Date date = new Date(timestamp);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
