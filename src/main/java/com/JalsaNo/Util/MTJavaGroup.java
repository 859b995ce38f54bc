package com.JalsaNo.Util;

/**
 * A group as the core hands it to the UI. The core's site list reuses this type: there GroupId
 * carries the site's IPv4 address as a number and DisplayName the site's name.
 */
public class MTJavaGroup {

    public long GroupId;
    public String DisplayName;
    public int Status;
    public int CoreIndex;
    public int IsLarge;
    public int Type;

    public MTJavaGroup(long GroupId, String DisplayName, int Status, int CoreIndex, int IsLarge, int Type) {
        this.GroupId = GroupId;
        this.DisplayName = DisplayName;
        this.Status = Status;
        this.CoreIndex = CoreIndex;
        this.IsLarge = IsLarge;
        this.Type = Type;
    }
}
