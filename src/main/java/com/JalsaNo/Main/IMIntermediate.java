package com.JalsaNo.Main;

import com.JalsaNo.Main.IM.RowIMData;

import java.util.Vector;

/**
 * What DbAdapter needs from the chat screen while it reads a dialogue's history.
 */
public interface IMIntermediate {
    /**
     * The locally known name of a sender, or an empty string when none is known.
     */
    String getNameFromIdForIM(long id);

    /**
     * Called on DbAdapter's worker thread with the history read, which may be null.
     */
    void onChatVectorReady(Vector<RowIMData> chatVector);
}
