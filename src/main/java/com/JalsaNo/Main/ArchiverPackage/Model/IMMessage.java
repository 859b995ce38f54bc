package com.JalsaNo.Main.ArchiverPackage.Model;

import android.os.Environment;

import com.JalsaNo.Manager.FileLogManager;

import java.io.File;
import java.io.IOException;

/**
 * Gson model of one message of the archiver's /getMessagesByUserID answer.
 * <p>
 * A media message carries file_path, the sender's local path that the upload sent in its
 * "file-path" header. Its text is "&lt;x&gt;_&lt;messageId&gt;_&lt;fileName&gt;", the name the
 * receiver stores the download under.
 */
public class IMMessage {
    public long message_id;
    public long senderId;
    public String senderName;
    public long recipientId;
    public String text;
    public String file_path;
    public int confirmationStatus;
    public int priority;
    public long timestamp;

    public boolean isMedia() {
        return file_path != null && !file_path.isEmpty();
    }

    /**
     * True when the downloaded copy, Downloads/&lt;app folder&gt;/hs/&lt;messageId&gt;_&lt;fileName&gt;,
     * exists. A text that does not parse, or that leads outside that folder, gives false.
     */
    public boolean isHsPathExist() {
        try {
            String[] parts = text.split("_", 3);
            File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + FileLogManager.APP_FOLDER_NAME), "hs");
            File downloadFile = new File(downloadDir, parts[1] + "_" + parts[2]);
            return downloadFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator) && downloadFile.exists();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * What the sender's own chat row shows: the local file path for media, the text otherwise.
     */
    public String getTextMsgOrMediaPathSender() {
        return isMedia() ? file_path : text;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
