package com.JalsaNo.Main.IM;

import android.view.View;

import com.JalsaNo.Main.ArchiverPackage.DisposableWrapper;

import java.util.Map;

/**
 * What the chat rows need from the screen that shows them (the main screen).
 */
public interface MessageListener {

    /**
     * A click on a row or on one of its media controls; the view is the clicked one.
     */
    void onItemClick(View view, int position);

    /**
     * Progress subscriptions of the media transfers in flight, keyed by media identifier.
     */
    Map<String, DisposableWrapper> getDisposableItemsMap();

    /**
     * A row's media state changed (MediaUtils.MEDIA_*), to be stored.
     */
    void onMediaStateChanged(String identifier, int mediaStatus);
}
