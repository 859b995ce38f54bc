package com.JalsaNo.Main;

import java.io.File;
import java.util.Date;

/**
 * One burst file as BurstOperations lists it from the burst folder. The fields keep the
 * one-letter names BurstOperations reads (b for the id, e for the file).
 */
public class BurstLogRowData {
    /** Position of the file in the folder listing. */
    public int a;
    /** The id taken from the file name: the burst's start time in milliseconds. */
    public long b;
    /** The talker or session name taken from the file name. */
    public String c;
    /** 3 for an outgoing ("og") burst, 1 for an incoming one. */
    public int d;
    /** The burst file. */
    public File e;
    /** When the burst was recorded. */
    public Date f;
    /** "1" once the burst has been played (marked), "0" before. */
    public String g;
    /** The duration in milliseconds, as stored after a first playback; "0" until then. */
    public String h;

    public BurstLogRowData(int index, long id, String name, int direction, Date date, File file, String read, String duration) {
        this.a = index;
        this.b = id;
        this.c = name;
        this.d = direction;
        this.f = date;
        this.e = file;
        this.g = read;
        this.h = duration;
    }
}
