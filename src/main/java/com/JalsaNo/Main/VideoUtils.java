/*
 * Compresses picked or recorded videos with FFmpegKit before handing them to the upload path
 * inherited from MediaUtils, and adds video-specific camera capture and file-type sniffing.
 * compressAndSend passes GIFs straight to uploadMedia and sends everything else to
 * executeBinaryFFmpeg. That method builds an output path under the app's external files directory,
 * starts an asynchronous re-encode and registers the session through addCompressingTask. On
 * completion it either uploads the compressed file or cleans up and reports a failed media state.
 * Tasks are tracked in the inherited compressingMap, keyed by message id, which lets a
 * user-cancelled task be told apart from a real failure.
 */
package com.JalsaNo.Main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.IM.RowIMData;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.SessionState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class VideoUtils extends MediaUtils {
    private final static String TAG = "PTT " + VideoUtils.class.getCanonicalName();
    /**
     * Holds the most recently started session; the class is used through one shared instance, so
     * each new compression overwrites this field.
     */
    FFmpegSession ffmpegSession = null;

    private static VideoUtils instance;

    /**
     * Creates the shared instance on first use; the method is already synchronized, so the inner
     * block adds no further guarding.
     */
    public static synchronized VideoUtils getInstance() {
        if (instance == null) {
            synchronized (VideoUtils.class) {
                instance = new VideoUtils();
            }
        }
        return instance;
    }

    @Override
    public void compressAndSend(Context context, String mediaPath, final int contactIndex, final int subIndex, final RowIMData rData) {

        // The extension is compared case-insensitively; a GIF is not compressed, and its own path
        // is passed as both source and upload file.
        String extension = getFileExtension(mediaPath);
        if (extension.equalsIgnoreCase("gif")) {
            uploadMedia((AppCompatActivity) context, mediaPath, mediaPath, MediaType.VIDEO, contactIndex, subIndex, rData);
            return;
        }
        try {
            // The context must be an AppCompatActivity; any other context throws
            // ClassCastException, which is caught and printed, and nothing is sent.
            final AppCompatActivity mActivity = (AppCompatActivity) context;
            executeBinaryFFmpeg(mActivity, mediaPath, contactIndex, subIndex, rData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openCamera(@NotNull Context context, int requestCode, MediaUtils.MediaType mediaType) {
        try {
            // Captures go to a Camera folder under the public Downloads directory, created on
            // first use.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + FileLogManager.APP_FOLDER_NAME + "/Camera");
            if (!path.exists()) {
                path.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = "VIDEO_" + timeStamp + "_";
            // createTempFile adds a unique part between the prefix and ".mp4", so two captures in
            // the same second still get distinct names of the form VIDEO_yyyyMMdd_HHmmss_ plus
            // that part.
            File tempFile = File.createTempFile(fileName, ".mp4", path);
            launchCamera(context,MediaStore.ACTION_VIDEO_CAPTURE,tempFile,requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean verifyMagicNum(String path) {
        // Reads at most the first eight bytes, and try-with-resources closes the stream. A shorter
        // file leaves zeros in the unread positions, and any read error ends in false.
        try (InputStream inputStream = new FileInputStream(path)) {
            byte[] magicNum = new byte[8];
            inputStream.read(magicNum, 0, 8);

            Log.v(TAG, "magic number: " + Arrays.toString(magicNum));

            // Bytes 4 to 7 must match a fixed four-byte signature, while bytes 0 to 3 are not
            // checked, so any leading value passes this test.
            if (toUnsignedInt(magicNum[4]) == 0x66
                    && toUnsignedInt(magicNum[5]) == 0x74
                    && toUnsignedInt(magicNum[6]) == 0x79
                    && toUnsignedInt(magicNum[7]) == 0x70) {
                return true;
            }
            if (toUnsignedInt(magicNum[0]) == 0x00
                    && toUnsignedInt(magicNum[1]) == 0x00
                    && toUnsignedInt(magicNum[2]) == 0x01) {//h264
                return true;
            }
            // Only one byte is compared here, so any file whose first byte has this value is
            // accepted.
            if (toUnsignedInt(magicNum[0]) == 0x47) {//ts
                return true;
            }
            if (toUnsignedInt(magicNum[0]) == 0x52
                    && toUnsignedInt(magicNum[1]) == 0x49
                    && toUnsignedInt(magicNum[2]) == 0x46) {//avi
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no signature matches or when reading failed.
        return false;
    }

    @TargetApi(16)
    private void executeBinaryFFmpeg(final AppCompatActivity activity, final String mediaPath, final int contactIndex, final int subIndex, final RowIMData rData) {

        final String mid = rData.getIdentifier();
        String currentVideoPath = mediaPath;

        String COMPRESS_VIDEO_PATH;
        // All outputs share one compressImg folder and reuse the source's file name, so two
        // sources with the same name in different folders map to the same output path.
        File externalFilesDir = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME), "compressImg");
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        File fileTemp = new File(currentVideoPath);
        COMPRESS_VIDEO_PATH = externalFilesDir + "/" + fileTemp.getName();
        File compressedFile = new File(COMPRESS_VIDEO_PATH);
        // If isCompressingTarget reports this output as in use, the request is refused with a
        // toast and media state 3, and no second encode writes to the same file.
        if (isCompressingTarget(compressedFile)) {
            Toast.makeText(activity.getApplicationContext(), "Failed compress Video File, please try later", Toast.LENGTH_SHORT).show();
            updateMediaState(activity, mid, 3);
            return;
        }

        String cmd = "";
        int extentionPos = currentVideoPath.lastIndexOf(".");
        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole path is taken. The comparison is case-sensitive, so "clip.MP4" gets no command.
        String extension = currentVideoPath.substring(extentionPos + 1);
        if (extension.equals("mov") || extension.equals("mp4") ||
                extension.equals("m4a") || extension.equals("3gp") ||
                extension.equals("3g2") || extension.equals("mj2")) {
            // Both paths are quoted so that spaces in them survive FFmpegKit's argument parsing;
            // the video stream is re-encoded with the mpeg4 codec into the output path.
            cmd = "-i \"" + currentVideoPath + "\" -c:v mpeg4 \"" + compressedFile.getAbsolutePath() + "\"";
        }
        // With no command (an unlisted extension), or when isFileCompressed reports the source as
        // done, the else branch uploads from the output path rather than the source path.
        if (!cmd.equals("") && !MediaUtils.isFileCompressed(fileTemp)) {
            Log.d(TAG, "FFmpeg: Command " + cmd);
            updateMediaState(activity, mid, 1);
            // executeAsync returns at once and the callback runs later on a background thread,
            // which is why the failure toast is posted through runOnUiThread.
            this.ffmpegSession = FFmpegKit.executeAsync(cmd, new FFmpegSessionCompleteCallback() {

                @Override
                public void apply(FFmpegSession session) {
                    SessionState state = session.getState();
                    ReturnCode returnCode = session.getReturnCode();

                    Log.d("PTT", String.format("FFmpeg: process exited with state %s and rc %s.%s", state, returnCode, session.getFailStackTrace()));

                    // Success needs both a success return code and COMPLETED state; a null return
                    // code counts as failure.
                    if (returnCode != null && returnCode.getValue() == ReturnCode.SUCCESS
                            && state == SessionState.COMPLETED) {
                        Log.d(TAG, "FFmpeg: onSuccess compressed video file");

                        compressingMap.remove(rData.msg_id);
                        uploadMedia(activity, mediaPath, compressedFile.getAbsolutePath(), MediaType.VIDEO, contactIndex, subIndex, rData);
                    } else {
                        Log.e(TAG, "FFmpeg: onFailure when execute FFmpeg command, message:" + state);
                        WrapperFFTask item = compressingMap.get(rData.msg_id);
                        // The toast is suppressed only for a tracked task the user cancelled; a
                        // failure with no map entry still shows it.
                        if (item == null || !item.isCanceledByUser()) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(activity.getApplicationContext(), "Failed compress Video File", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (item != null) {
                            // The partial output is deleted and the map entry removed before media
                            // state 3 is reported.
                            boolean isSuccess = item.deleteTargetFile();
                            Log.v(TAG, "compress item: success delete? " + isSuccess);
                            compressingMap.remove(rData.msg_id);
                        }

                        updateMediaState(activity, mid, 3);
                    }
                }
            }, null, null);
            // The task is registered after executeAsync returns; the callback's null check on the
            // map entry covers a completion that finds no entry.
            super.addCompressingTask(rData.msg_id, ffmpegSession, compressedFile);
        } else {
            Log.v(TAG, "compressed video already exist, uploading..");
            uploadMedia(activity, mediaPath, compressedFile.getAbsolutePath(), MediaType.VIDEO, contactIndex, subIndex, rData);
        }
    }
}
