/*
 * Holds one user's map position, ID, name and last-speaker flag as a marker-clustering item; the
 * clustering library reads the position from getPosition, the user name as title and an empty
 * snippet.
 */
package com.JalsaNo.Main;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class RowGPSData implements ClusterItem {
    public double latitude;
    public double longitude;
    public long userId;
    public String userName;
    public boolean isLastSpeaker;

    public RowGPSData(double latitude, double longitude, long userId, String userName,boolean isLastSpeaker) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.userId = userId;
        this.userName = userName;
        this.isLastSpeaker= isLastSpeaker;
    }

    @NonNull
    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call, so later writes to the public latitude and longitude
        // fields show up.
        return new LatLng(latitude, longitude);
    }

    @Nullable
    @Override
    public String getTitle() {
        return userName;
    }

    @Nullable
    @Override
    public String getSnippet() {
        return "";
    }
}
