/*
 * Imports a batch of IMMessage objects into the local chat database on a worker thread, then
 * reports once to an optional listener whether any incoming message was added. Messages sent by
 * this device are stored with their media path, and media whose local file is missing is skipped.
 * Other messages get their dialog id and media status derived before storing. A message that
 * throws is logged and skipped. Call setListener before start so the result is delivered.
 */
package com.JalsaNo.Main.IM;

import android.os.Environment;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.DB.DbAdapter;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.ArchiverPackage.Model.IMMessage;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MessagesThread extends Thread {
    public static final String TAG = "PTT " + MessagesThread.class.getSimpleName();
    /**
     * A batch larger than this is refused as a whole.
     */
    public static final int MAX_NUMBER_MESSAGES = 1000;
    @NotNull
    private DbAdapter dbAdapter;
    private List<IMMessage> imMessages;
    private WeakReference<MessagesThreadListener> listener;

    public MessagesThread(@NotNull DbAdapter dbAdapter, List<IMMessage> imMessages) {
        this.dbAdapter = dbAdapter;
        this.imMessages = imMessages;
        JalsaNoMain.createImagesDir();
    }

    /**
     * Non-media messages get 0. Media gets 7 when isHsPathExist is true and 5 otherwise, matching
     * the states the incoming row holder handles.
     */
    private int getReceiverMediaStatus(IMMessage arrayList_chat_rec_msg) {
        if (arrayList_chat_rec_msg.isMedia()) {
            if (arrayList_chat_rec_msg.isHsPathExist()) {
                return 7;
            } else {
                return 5;
            }
        }
        return 0;
    }

    private boolean verifyMediaReceiver(IMMessage arrayList_chat_rec_msg) {
        try {
            // Expects text shaped like "x_123_name.jpg". It checks that both the download and
            // cache paths stay inside their directories, and returns true if either file exists.
            String[] s = arrayList_chat_rec_msg.text.split("_", 3);


            String messageId = s[1];
            String fileName = s[2];
            String downloadDir = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + FileLogManager.APP_FOLDER_NAME)).
                    getAbsolutePath() + "/hs/";
            String downloadPath = downloadDir + messageId + "_" + fileName;

            File downloadFile = new File(downloadPath);

            String cacheDir = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME).
                    getAbsolutePath() + "/ss/";
            String cachePath = cacheDir + messageId + "_" + fileName;
            File cacheFile = new File(cachePath);
            if (!isInsideDir(new File(downloadDir), downloadFile) || !isInsideDir(new File(cacheDir), cacheFile)) {
                return false;
            }
            if (downloadFile.exists() || cacheFile.exists()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean verifyMediaSender(IMMessage arrayList_chat_rec_msg) {
        try {
            // A null or missing file_path returns false, and so does any exception.
            if (arrayList_chat_rec_msg.file_path != null && new File(arrayList_chat_rec_msg.file_path).exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void run() {
        Log.v(TAG, "num of message from archiver: " + imMessages.size());
        // An oversized batch returns before any write and without calling the listener.
        if (imMessages.size() > MAX_NUMBER_MESSAGES) {
            Log.v(TAG, "Error: Too much messages!");
            return;
        }
        long myId = TCPKeekAliveService.theTCPConnectionInfo.getID();
        boolean added = false;
        for (IMMessage imMessage : imMessages) {
            try {
                // Messages sent by this device are stored with the sender-side text or media path,
                // and they never raise the unread count or set added.
                if (imMessage.senderId == myId) {

                    if (imMessage.isMedia() && !verifyMediaSender(imMessage)) {
                        continue;
                    }

                    // Confirmation is turned into flags: status 1 gives 1/0, status 2 gives 1/1,
                    // status 0 gives 0/0. Media starts at status 4, plain text at 0.
                    dbAdapter.addToChat(String.valueOf(imMessage.recipientId),
                            String.valueOf(imMessage.senderId),
                            imMessage.getTextMsgOrMediaPathSender(),
                            imMessage.recipientId,
                            "*(<~",
                            imMessage.message_id,
                            2,
                            imMessage.confirmationStatus > 0 ? 1 : 0,
                            imMessage.confirmationStatus == 2 ? 1 : 0,
                            0,
                            0,
                            imMessage.isMedia(),
                            imMessage.isMedia() ? 4 : 0,
                            imMessage.getTimestamp(),
                            imMessage.priority);
                } else {
                    // The dialog is the recipient unless the recipient is this device, in which
                    // case it is the sender. A group message to 500 files under 500, while a
                    // direct message from 42 files under 42.
                    long dId = imMessage.recipientId;
                    if (dId == myId) {
                        dId = imMessage.senderId;
                    }
                    if (dbAdapter.addToChat(String.valueOf(myId),
                            String.valueOf(imMessage.senderId),
                            imMessage.text,
                            dId,
                            imMessage.senderName,
                            imMessage.message_id,
                            0, 0,
                            imMessage.confirmationStatus == 2 ? 1 : 0, 0,
                            0,
                            imMessage.isMedia(),
                            getReceiverMediaStatus(imMessage),
                            imMessage.getTimestamp(),
                            imMessage.priority)) {
                        // The unread count is raised only when addToChat reports a new row, so a
                        // message already stored is not counted again.
                        JalsaNoMain.IncrementDialogIDUnreadMessage(dId);
                        added = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The listener is held weakly. If it was never set or has been collected, no result is
        // sent. The callback runs on this worker thread, not the UI thread.
        MessagesThreadListener l = listener != null ? listener.get() : null;
        if (l != null) {
            l.onTaskFinished(added);
        }
    }

    /**
     * Returns this so the call can be chained before start.
     */
    public MessagesThread setListener(MessagesThreadListener listener) {
        this.listener = new WeakReference<>(listener);
        return this;
    }

    public interface MessagesThreadListener {
        void onTaskFinished(boolean added);
    }
}
