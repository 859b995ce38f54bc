package com.JalsaNo.Util;

/**
 * A favorite added, updated or removed by the core: its type, its id and its place in the list.
 * MTService packs the three values into one object sent as Message.obj.
 */
public class MTJavaFavorite {

    public int favoriteType;
    public long id;
    public int ordinal;

    public MTJavaFavorite() {
    }

    public MTJavaFavorite(int favoriteType, long id, int ordinal) {
        this.favoriteType = favoriteType;
        this.id = id;
        this.ordinal = ordinal;
    }
}
