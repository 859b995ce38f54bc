/*
 * Helpers for chat media: copying content into the app's public folders and MediaStore, resolving
 * content URIs to file paths, classifying files by extension, checking free space and the upload
 * size limit, loading thumbnails with Glide and opening files in a viewer. Concrete image and
 * video kinds come from getInstance and supply the camera, compression and magic-number methods.
 * The base keeps a per-conversation map of running FFmpeg sessions that compression fills and that
 * cancel and clear walk. launchCamera leaves the capture path in a static field that
 * getMediaPathIfNotHandled hands out once. uploadMedia drives an upload through the archiver view
 * model and reports progress with an RxJava observer kept in the activity's disposable map,
 * pushing each state through updateMediaState to the database and UI.
 */
package com.JalsaNo.Main;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.ArchiverPackage.CancelRequestException;
import com.JalsaNo.Main.ArchiverPackage.DisposableWrapper;
import com.JalsaNo.Main.ArchiverPackage.ERemoteActions;
import com.JalsaNo.Main.ArchiverPackage.ProgressEvent;
import com.JalsaNo.Main.ArchiverPackage.ViewModel.ArchiverVM;
import com.JalsaNo.Main.IM.MessageListener;
import com.JalsaNo.Main.IM.RowIMData;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for a media kind. Subclasses implement compressAndSend, openCamera and
 * verifyMagicNum, while the static helpers work without an instance.
 */
abstract public class MediaUtils {

    /**
     * Lifecycle codes for a message's media, kept on RowIMData.media_status and sent through
     * updateMediaState. uploadMedia moves a row to MEDIA_UPLOADING and then to a failure or
     * success code, and loadMedia falls back to MEDIA_READY_DOWNLOAD when no local file can be
     * shown.
     */
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_COMPRESSING = 1;
    public static final int MEDIA_UPLOADING = 2;
    public static final int MEDIA_UPLOAD_FAILURE = 3;
    public static final int MEDIA_UPLOAD_SUCCESSFULLY = 4;
    public static final int MEDIA_READY_DOWNLOAD = 5;
    public static final int MEDIA_DOWNLOADING = 6;
    public static final int MEDIA_DOWNLOAD_SUCCESSFULLY = 7;
    public static final int MEDIA_DOWNLOAD_FAILURE = 8;
    /**
     * Subfolder of the app's external files folder where isFileCompressed looks for a compressed
     * copy with the same file name.
     */
    public static final String COMPRESS_DIR = "compressImg";
    static String TAG = "PTT " + MediaUtils.class.getName();

    /**
     * Folder name used both for the DCIM album subfolder and for the Sent folder under Downloads.
     */
    public static final String HS_DIR = "hs";
    public static final String SS_DIR = "ss";
    /**
     * 60 * 1024 * 1024 = 62,914,560 bytes. This is the largest file checkUploadFileSize accepts
     * and the free-space threshold of checkAvailibleMemory().
     */
    private static final long MAX_UPLOAD_FILE = 60 * 1024 * 1024; // 60 MB in bytes
    /**
     * Static, so it is shared by every instance. launchCamera writes it and
     * getMediaPathIfNotHandled reads and clears it.
     */
    private static String mediaFilePath;
    /**
     * Keyed by conversation id with one session per key, so a second addCompressingTask for the
     * same id replaces the first. This class does no locking around it.
     */
    protected Map<Long, WrapperFFTask> compressingMap = new HashMap<>();
    private static Set<String> imageSet = new HashSet<>(Arrays.asList("jpg", "png", "jpeg", "bmp"));
    private static Set<String> videoSet = new HashSet<>(Arrays.asList("mpg", "mpeg", "avi", "3gp", "mp4", "gif"));

    public enum MediaType {IMAGE, VIDEO}

    /**
     * This copies the content behind sourceUri into the app's public Sent folder under a
     * timestamp-prefixed name.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static File Copyincatch(Uri sourceUri, String fileName) {

        // Timestamp in whole seconds. Two copies of the same name made within one second share a
        // target, and the second overwrites the first.
        String timestamp = ((Long) (System.currentTimeMillis() / 1000)).toString();

        // Both the descriptor and the stream are closed by try-with-resources, the stream first.
        // The null argument passes no cancellation signal.
        try (ParcelFileDescriptor fileDescriptor = JalsaNoApplication.Companion.getAppContext().getContentResolver().openFileDescriptor(sourceUri, "r", null);
             InputStream in = new FileInputStream(fileDescriptor.getFileDescriptor())) {


            // Target folder is Downloads/<APP_FOLDER_NAME>/hs/Sent on shared storage.
            File sentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + FileLogManager.APP_FOLDER_NAME + File.separator + HS_DIR + File.separator + "Sent");
            if (!sentDir.exists()) {
                // The mkdirs result is not checked. If the folder is missing, the FileOutputStream
                // below throws FileNotFoundException, which is caught and gives null.
                sentDir.mkdirs();
            }
            File copiedFile = new File(sentDir, timestamp + "_" + fileName);
            try (OutputStream out = new FileOutputStream(copiedFile)) {


                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            // Any I/O failure along the way is printed and the method returns null instead.
            return copiedFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ei) {
            ei.printStackTrace();
        }
        return null;
    }

    public static OutputStream addBitmapToAlbum(final Context context, final String displayName, final String mime) {
        OutputStream stream = null;

        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + FileLogManager.APP_FOLDER_NAME + File.separator + HS_DIR);
        }

        Uri uri = null;

        if (mime.equalsIgnoreCase("image/*")) {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else if (mime.equalsIgnoreCase("video/*")) {
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        try {
            stream = resolver.openOutputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Same insert as the stream overload, but it also stores the MIME type and copies the file at
     * fileName into the row. It returns true only after the whole copy finishes. It returns false
     * when the MIME string matches neither collection or when an I/O error occurs.
     */
    public static boolean addBitmapToAlbum(final Context context, String fileName, final String displayName, final String mime) {


        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + FileLogManager.APP_FOLDER_NAME + File.separator + HS_DIR);
        }

        Uri uri = null;

        if (mime.equalsIgnoreCase("image/*")) {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else if (mime.equalsIgnoreCase("video/*")) {
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        if (uri != null) {


            // Both streams close on every path through the try-with-resources, including an
            // exception mid-copy.
            try (InputStream inputStream = new FileInputStream(fileName);
                 OutputStream outStream = resolver.openOutputStream(uri)) {

                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }

                return true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Integer division truncates, so 1535 bytes gives 1 KB and anything under 1024 bytes gives 0.
     */
    protected static int fileSizeInKb(String path) {
        return (int) (new File(path).length() / 1024);
    }

    /**
     * Reports whether the volume that holds the app's external files folder has strictly more than
     * MAX_UPLOAD_FILE free. Example: 4096-byte blocks × 20,000 free blocks = 81,920,000 >
     * 62,914,560, so true. Any exception, such as a null external folder when storage is
     * unavailable, gives false.
     */
    public static boolean checkAvailibleMemory() {
        try {
            StatFs stat = new StatFs(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null).getAbsolutePath());
            long bytesAvailable = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                // Before API 18 only int getters exist. Both are widened to long before
                // multiplying so large volumes do not overflow int.
                bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            }
            if (bytesAvailable > MAX_UPLOAD_FILE) {

                return true;
            }
        } catch (Exception ei) {
            ei.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Same free-space measure, compared with the size of the named file. A missing file has length
     * 0, so any positive free space returns true.
     */
    public static boolean checkAvailibleMemory(String filename) {
        try {
            StatFs stat = new StatFs(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null).getAbsolutePath());
            long bytesAvailable = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            }
            if (bytesAvailable > new File(filename).length()) {

                return true;
            }
        } catch (Exception ei) {
            ei.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * True only for an existing file of at most 60 MB. Exactly 62,914,560 bytes still passes.
     */
    public static boolean checkUploadFileSize(String filepath) {
        File file = new File(filepath);
        if (file.exists())
            if (file.length() <= MAX_UPLOAD_FILE)
                return true;

        return false;
    }

    /**
     * The nested finally blocks close the output and then the input even when a read or write
     * throws. The exception still reaches the caller, and dst is created or truncated.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Disposes the subscription stored under identifier if it is still live. The map entry is
     * removed even when nothing was stored. The upload observer calls this on both error and
     * completion.
     */
    public static void disposeObserver(JalsaNoMain mainActivity, String identifier) {
        DisposableWrapper disposableWrapper = mainActivity.getDisposableItemsMap().get(identifier);
        if (disposableWrapper != null) {
            Disposable disposable = disposableWrapper.getDisposable();
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
        mainActivity.getDisposableItemsMap().remove(identifier);
    }

    /**
     * Asks the media scanner to index one path so it shows up in galleries. The callback only
     * logs.
     */
    protected static void scanMediaFile(Context context, String filePath) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{(filePath)}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.v(TAG, "ExternalStorage Scanned " + path);
                Log.v(TAG, "ExternalStorage -> uri=" + uri);
            }
        });
    }

    /**
     * Writes the whole array in one call. An IOException while opening or writing is logged and
     * gives false, but an exception from close propagates to the caller.
     */
    public static boolean fromBytesToFile(final byte[] bytesArray, String newPath) throws IOException {
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(newPath);
            fos.write(bytesArray);
            result = true;
        } catch (IOException e) {
            Log.e("PTT", "exception while saving to file, reason: " + e.getMessage());
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return result;
    }

    /**
     * Copies in 4 KB chunks until end of stream and returns true once done. The input stream is
     * left open for its owner. Open and write errors are logged and give false, and a close error
     * propagates.
     */
    public static boolean fromStreamToFile(final InputStream inputStream, String newPath) throws IOException {
        int read = 0;
        byte[] bytes = new byte[4096];
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(newPath);
            while ((read = inputStream.read(bytes)) != -1) {
                fos.write(bytes, 0, read);
            }
            result = true;
        } catch (IOException e) {
            Log.e("PTT", "exception while saving to file, reason: " + e.getMessage());
        } finally {
            if (fos != null) {
                fos.close();
            }

        }
        return result;
    }

    /**
     * Reads the "_data" column of the first matching row and returns null when the cursor is null
     * or empty. The cursor is closed in finally on every path. getColumnIndexOrThrow throws if the
     * provider has no such column.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", while "name" and "name." both give
     * "".
     */
    public static String getFileExtension(String fileName) {
        int pos = fileName.lastIndexOf(".");
        if (pos == -1) return "";
        return fileName.substring(pos + 1);
    }

    /**
     * Factory for the concrete media kind. It returns null for any other value, including null.
     */
    @Nullable
    public static MediaUtils getInstance(MediaType type) {
        if (type == MediaType.IMAGE) {
            return ImageUtils.getInstance();
        } else if (type == MediaType.VIDEO) {
            return VideoUtils.getInstance();
        }
        return null;
    }

    /**
     * One-shot read. It returns the path stored by launchCamera and clears it, so a second call
     * gives null until another capture starts.
     */
    public static String getMediaPathIfNotHandled() {
        String result = mediaFilePath;
        mediaFilePath = null;
        return result;
    }

    public static String getMimeType(String path) {

        String filenameArray = path.substring(path.lastIndexOf(".") + 1);
        if (filenameArray.equalsIgnoreCase("jpg") || filenameArray.equalsIgnoreCase("png") || filenameArray.equalsIgnoreCase("jpeg") || filenameArray.equalsIgnoreCase("gif")) {
            return "image/*";
        } else if (filenameArray.equalsIgnoreCase("mp4")) {
            return "video/*";
        }

        return "file/*";
    }

    /**
     * Resolution order: document URIs from the three known document providers, then other content
     * URIs through the "_data" column, then file URIs by their path. Every other case returns
     * null.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String result = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, contentUri)) {

            if (isExternalStorageDocument(contentUri)) {
                final String docId = DocumentsContract.getDocumentId(contentUri);
                // Document ids have the form "type:rest". For example, "primary:DCIM/a.jpg"
                // becomes the external storage directory plus "/DCIM/a.jpg", and a non-primary
                // volume falls through to null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    // The relative path is resolved against the shared storage root.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(contentUri)) {

                // A downloads document id that is not numeric gives null.
                final String id = DocumentsContract.getDocumentId(contentUri);
                try {
                    // The numeric id is appended to the public downloads URI, and the file path is
                    // read from that row's "_data" column.
                    final Uri contentUris = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return getDataColumn(context, contentUris, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(contentUri)) {
                // Media document ids look like "image:1234". The prefix selects the images, video
                // or audio table, and the number is matched against _id in the selection below.
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUriMedia = null;
                if ("image".equals(type)) {
                    contentUriMedia = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUriMedia = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUriMedia = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Any other media type, such as a plain document, cannot be mapped to a table and
                // gives null.
                if (contentUriMedia == null) {
                    return null;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};

                return getDataColumn(context, contentUriMedia, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {

            // For this authority the last path segment is returned directly, without querying the
            // provider.
            if (isGooglePhotosUri(contentUri))
                return contentUri.getLastPathSegment();

            return getDataColumn(context, contentUri, null, null);
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            // A file URI already carries the path.
            return contentUri.getPath();
        }

        return result;
    }

    /**
     * Inserts a row in the generic Files collection with the display name and the MIME type from
     * getMimeType. From Android Q the row goes under Downloads/<APP_FOLDER_NAME>/<folder>. It
     * returns the new content URI, or whatever insert returns when it fails.
     */
    public static Uri getStoragePath(Context context, String fileName, String folder) {
        String mime = getMimeType(fileName);

        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+ File.separator+FileLogManager.APP_FOLDER_NAME+File.separator+folder
            );
        }

        if (mime.equalsIgnoreCase("image/*")) {
        } else if (mime.equalsIgnoreCase("video/*")) {
        }

        return resolver.insert(MediaStore.Files.getContentUri("external"), values);
    }

    public static String getStringMediaType(MediaType mediaType) {
        switch (mediaType) {
            case IMAGE:
                return "image";
            case VIDEO:
                return "video";
            default:
                return "";
        }
    }

    /**
     * Finds the Files row whose DATA column equals filePath exactly and builds its content URI
     * from the id. It returns null when nothing matches. The cursor is closed on both branches.
     */
    public static Uri getUri(ContentResolver resolver, String filePath) {

        Cursor c = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + " = ?",
                new String[]{filePath}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
            c.close();
            return MediaStore.Files.getContentUri("external", id);
        } else {
            if (c != null) {
                c.close();
            }
            return null;
        }
    }

    /**
     * The image set is checked before the video set. A path matching neither gets a verbose log
     * and null.
     */
    @Nullable
    public static MediaType guessType(String path) {
        if (isImage(path))
            return MediaType.IMAGE;
        else if (isVideo(path))
            return MediaType.VIDEO;
        else
            Log.v("PTT", MediaUtils.class.getName() + " " + "unrecognized file type");

        return null;
    }

    /**
     * Widens a signed byte to 0..255. For example, (byte) 0xFF is -1 as an int, and masking gives
     * 255.
     */
    protected static int toUnsignedInt(byte b) {
        return ((int) b) & 0xFF;
    }

    static void updateMediaState(AppCompatActivity activity, String identifier, int mediaState) {
        // Activities other than JalsaNoMain are ignored, so no state is stored.
        if (activity instanceof JalsaNoMain) {
            JalsaNoMain mainActivity = (JalsaNoMain) activity;
            // The stored state is written off the UI thread, then the visible row is refreshed
            // with the same code.
            mainActivity.updateMediaStateDBOnNonUiThread(identifier, mediaState);
            mainActivity.updateUiMediaState(identifier, mediaState);
        }
    }

    private static boolean isDownloadsDocument(Uri uri) {
        // Authority of the platform's downloads document provider.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        // Authority of the platform's external storage document provider.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    //there is image in compress location
    public static boolean isFileCompressed(File file) {
        // Looks in <external files>/<APP_FOLDER_NAME>/compressImg for a file with the same name.
        // Only the name is compared, not the content, and the folder is created as a side effect.
        // Any exception gives false.
        try {
            File dir = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME), COMPRESS_DIR);
            if (!dir.exists()) dir.mkdirs();
            String filename = dir + "/" + file.getName();
            File compressFile = new File(filename);
            return compressFile.exists();
        } catch (Exception ei) {
            ei.printStackTrace();
        }
        return false;
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    private static boolean isImage(String fileName) {
        // Lower-casing the extension makes "PHOTO.JPG" count as an image.
        return imageSet.contains(getFileExtension(fileName).toLowerCase());
    }

    private static boolean isMediaDocument(Uri uri) {
        // Authority of the platform's media document provider.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isVideo(String fileName) {
        return videoSet.contains(getFileExtension(fileName).toLowerCase());
    }

    /**
     * Shows a 100×100 center-cropped thumbnail. When the file does not exist, the placeholder
     * drawable itself is loaded, so the view never stays empty.
     */
    public static void loadMedia(Context context, File fileSource, ImageView imageView) {
        boolean fileSent = fileSource.exists();

        GlideApp
                .with(context)
                .load(fileSent ? fileSource : R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .override(100, 100)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Prefers fileSource and falls back to fileTrans. When neither exists, the row is marked
     * MEDIA_READY_DOWNLOAD and the listener is told without starting a load.
     */
    public static void loadMedia(Context context, File fileSource, File fileTrans, ImageView imageView, RowIMData rowData, MessageListener listener) {
        boolean fileSent = fileSource.exists();
        boolean fileTrans2 = fileTrans.exists();

        if (!fileSent && !fileTrans2) {
            rowData.media_status = MEDIA_READY_DOWNLOAD;

            listener.onMediaStateChanged(rowData.getIdentifier(), rowData.media_status);
            return;
        }

        GlideApp
                .with(context)
                .load(fileSent ? fileSource : fileTrans)
                .placeholder(R.drawable.placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load also marks the row downloadable. Returning false lets
                        // Glide go on with its error request, which loads fileTrans.
                        rowData.media_status = MEDIA_READY_DOWNLOAD;

                        listener.onMediaStateChanged(rowData.getIdentifier(), rowData.media_status);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .override(100, 100)
                .error(Glide.with(context).load(fileTrans))
                .centerCrop()
                .into(imageView);
    }


    public static void openInGallery(Context context, File file) {
        if (Build.VERSION.SDK_INT < 24) {
            Uri uri = Uri.fromFile(file);
            MediaType mediaType = guessType(file.getAbsolutePath());
            // Files whose extension matches neither set open nothing.
            if (uri != null && mediaType != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, getStringMediaType(mediaType) + "/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        } else {
            MediaScannerConnection.scanFile(context.getApplicationContext(), (new String[]{file.getAbsolutePath()}), null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.v(TAG, "ExternalStorage Scanned " + path);
                    Log.v(TAG, "ExternalStorage -> uri=" + uri);

                    // Runs on the scanner's callback once indexing finishes, so the activity
                    // starts asynchronously after this method has returned.
                    MediaType mediaType = guessType(file.getAbsolutePath());

                    if (mediaType != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, getStringMediaType(mediaType) + "/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public static void openInGallery(Context context, String fileName, String folder) {
        // Builds Downloads/<APP_FOLDER_NAME>/<folder>/<fileName>, the same layout getStoragePath
        // uses for its relative path.
        String fullPathName = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + FileLogManager.APP_FOLDER_NAME).getAbsolutePath()) + "/" + folder + "/" + fileName;
        File file = new File(fullPathName);
        openInGallery(context, file);
    }

    /**
     * Opens a picker for any type and shows a toast when no app can handle it. The conversation id
     * is saved under "text_dialog_id" in PTT_PREFS before launching, so the result handler can
     * read it. From Android R the activity's result launcher is used, otherwise request code 499.
     */
    public static void pickMedia(@NonNull AppCompatActivity activity, int dialogNumberTextId) {
        Intent intent_pick = new Intent();
        intent_pick.setType("*/*");
        intent_pick.setAction(Intent.ACTION_PICK);
        if (!MTUtil.isIntentResolvedAny(activity, intent_pick)) {
            Toast.makeText(activity, R.string.not_allowed, Toast.LENGTH_SHORT).show();
        } else {
            activity.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit().putInt("text_dialog_id", dialogNumberTextId).apply();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                JalsaNoMain.launchPickMediaActivity.launch(Intent.createChooser(intent_pick, "Select File"));
            else
                activity.startActivityForResult(Intent.createChooser(intent_pick, "Select File"), 499);
        }
    }

    public abstract void compressAndSend(Context context, String path, int rotation, int convID, RowIMData rowData);

    /**
     * Registers the running session and its output file for this conversation, replacing any
     * earlier entry.
     */
    protected void addCompressingTask(long convId, FFmpegSession session, File compressTarget) {
        Log.v(TAG, "compress item: onAdded to map");
        compressingMap.put(convId, new WrapperFFTask(session, compressTarget));
    }

    /**
     * For each entry, deletes the partial output and cancels its FFmpeg session, then empties the
     * map.
     */
    public void clearCompressingMap() {
        Log.v(TAG, "compress item: onClear map");
        if (!compressingMap.isEmpty()) {
            for (Map.Entry<Long, WrapperFFTask> entry : compressingMap.entrySet()) {
                entry.getValue().deleteTargetFile();
                FFmpegKit.cancel(entry.getValue().getFfmpegSession().getSessionId());
            }
        }
        compressingMap.clear();
    }

    /**
     * Linear scan that compares absolute paths, so different spellings of the same file still
     * match.
     */
    protected boolean isCompressingTarget(File targetFile) {
        for (Map.Entry<Long, WrapperFFTask> entry : compressingMap.entrySet()) {
            if (entry.getValue().getTargetPath().getAbsolutePath().equals(targetFile.getAbsolutePath()))
                return true;
        }
        return false;
    }

    /**
     * Marks the task as cancelled by the user before cancelling its FFmpeg session. The entry
     * stays in the map, and an unknown id does nothing.
     */
    protected void cancelCompressing(long convId) {
        WrapperFFTask wrapperFFTask = compressingMap.get(convId);
        if (wrapperFFTask != null) {
            Log.v(TAG, "compress item: onStop and remove from map");
            wrapperFFTask.setCanceledByUser(true);
            FFmpegKit.cancel(wrapperFFTask.getFfmpegSession().getSessionId());
        }
    }

    public abstract void openCamera(@NotNull Context context, int convID, MediaType mediaType);

    /**
     * prefix is the intent action, such as an image or video capture action. The output path is
     * stored in mediaFilePath before launching so it can be collected afterwards. From Android N a
     * FileProvider content URI is passed instead of a file URI. Below Android R, context is cast
     * to AppCompatActivity and must be one, and the result arrives with request code 498.
     */
    protected void launchCamera(Context context, String prefix, File file, int convID) {
        Intent intent_upload = new Intent(prefix);
        mediaFilePath = file.getAbsolutePath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent_upload.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.JalsaNo.Main.claroColombia.provider", file));
        } else {
            intent_upload.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        context.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit().putInt("text_dialog_id", convID).apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            JalsaNoMain.launchCameraActivity.launch(Intent.createChooser(intent_upload, "Select File"));
        else
            ((AppCompatActivity) context).startActivityForResult(intent_upload, 498);
    }

    /**
     * Returns the live map itself, so changes by the caller affect this instance.
     */
    public Map<Long, WrapperFFTask> getMapCompressingItems() {
        return compressingMap;
    }

    public boolean isItemCompressing(long identifier) {
        return compressingMap.containsKey(identifier);
    }

    public abstract boolean verifyMagicNum(String filePath);

    /**
     * Works only when view is JalsaNoMain. A file over MAX_UPLOAD_FILE gets a toast. Otherwise the
     * row goes to MEDIA_UPLOADING, and an UPLOAD_MEDIA payload with path, type, msg_id, identifier
     * and a progress observer is passed to the archiver.
     */
    protected void uploadMedia(AppCompatActivity view, String remoteNumber, String pathToFile, MediaType mediaType, int portNumber, int rowPosition, RowIMData compressRow) {
        JalsaNoMain.createImagesDir();
        if (view instanceof JalsaNoMain) {
            JalsaNoMain mainActivity = (JalsaNoMain) view;
            String identifier = compressRow.getIdentifier();

            if (MediaUtils.checkUploadFileSize(pathToFile)) {
                try {
                    MediaUtils.updateMediaState(mainActivity, identifier, MEDIA_UPLOADING);
                    JSONObject payload = new JSONObject();
                    payload.put("upload_file_path", pathToFile);
                    payload.put("file_type", getStringMediaType(mediaType));
                    payload.put("msg_id", compressRow.msg_id);
                    payload.put("media_identifier", identifier);
                    Map<ERemoteActions.ERemoteActionType, JSONObject> archiverInput = new HashMap<>();
                    // onSubscribe stores the subscription under identifier, so disposeObserver and
                    // onNext can find it by that key.
                    payload.put("progressCallback", new Observer<ProgressEvent>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Log.v("PTT", "javaRX onSubscribe()");
                            mainActivity.getDisposableItemsMap().put(identifier, new DisposableWrapper(d, true));
                        }

                        @Override
                        public void onNext(ProgressEvent value) {
                            try {
                                DisposableWrapper disposableWrapper = mainActivity.getDisposableItemsMap().get(identifier);
                                disposableWrapper.setProgress(value.getProgress());

                                // The identifier is parsed as a millisecond timestamp to locate
                                // the row. A non-numeric identifier or a missing map entry throws
                                // here and is only printed, so that progress tick is dropped.
                                long timeStampInMS = Long.valueOf(identifier);
                                int realPosition = mainActivity.getMessagesAdapter().getMediaPosition(timeStampInMS, rowPosition);
                                mainActivity.getMessagesAdapter().notifyItemChanged(realPosition, value.getProgress());
                            } catch (Exception ei) {
                                ei.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.v("PTT", "javaRX onError: " + e.getMessage());
                            // A user cancellation ends silently. Other errors show a toast, and
                            // both paths dispose the subscription and record MEDIA_UPLOAD_FAILURE.
                            if (!(e instanceof CancelRequestException)) {
                                Toast.makeText(view, "Upload media error!", Toast.LENGTH_SHORT).show();
                            }
                            disposeObserver(mainActivity, identifier);
                            MediaUtils.updateMediaState(view, identifier, MEDIA_UPLOAD_FAILURE);
                        }

                        @Override
                        public void onComplete() {
                            Log.v("PTT", "javaRX onComplete()");
                            disposeObserver(mainActivity, identifier);
                            MediaUtils.updateMediaState(view, identifier, MEDIA_UPLOAD_SUCCESSFULLY);
                        }
                    });

                    archiverInput.put(ERemoteActions.ERemoteActionType.UPLOAD_MEDIA, payload);

                    JalsaNoMain.getArchiverViewModel().startArchiver(archiverInput, new ArchiverVM.ArchiverResult() {
                        @Override
                        public void onDownloadCompleted(@Nullable Object... result) {
                            // On success the row is stored with MEDIA_DOWNLOAD_SUCCESSFULLY, and
                            // the list scrolls to its last item once the update completes.
                            MediaUtils.updateMediaState(view, identifier, MEDIA_DOWNLOAD_SUCCESSFULLY);
                            compressRow.media_status = MEDIA_DOWNLOAD_SUCCESSFULLY;


                            mainActivity.updateMessage(compressRow, -1, true, new InsertMessageCallback() {
                                @Override
                                public void onCompleted() {
                                    mainActivity.getMessagesAdapter().notifyDataSetChanged();
                                    if (mainActivity.getMessagesAdapter().getItemCount() > 0)
                                        mainActivity.getBinding().rvDialogs.smoothScrollToPosition(mainActivity.getMessagesAdapter().getItemCount() - 1);
                                }
                            });


                            try {
                                // result[0] must be a JSONObject whose string fields carry the
                                // ids. For example,
                                // {"msg_id":"17","ResultCode":"0","ServerMessageId":"9001"}
                                // updates message 17 with code 0 and server id 9001, and the same
                                // JSON is then sent on. A missing key raises JSONException, which
                                // is printed.
                                JSONObject json = (JSONObject) result[0];
                                JalsaNoApplication.Companion.getInstance().getMsgDatasource().updateSentResultCode(
                                        Long.parseLong(json.getString("msg_id")), Integer.parseInt(json.getString("ResultCode")), Long.parseLong(json.getString("ServerMessageId")),
                                        idImage -> Log.v(TAG, "row msg_id update successfully. json sent back to CS: " + (String) idImage));
                                mainActivity.sendMessage(json.toString(), true);
                            } catch (JSONException ei) {
                                ei.printStackTrace();
                            }
                        }

                        @Override
                        public void onDownloadCanceled(@Nullable Object canceledObj) {
                            // A cancelled upload is saved with MEDIA_UPLOAD_FAILURE off the UI
                            // thread. The completion callback does nothing.
                            compressRow.media_status = MEDIA_UPLOAD_FAILURE;
                            Log.v(TAG, "uploading canceled by user");
                            mainActivity.updateMessageOnNonUiThread(compressRow, -1, true, new InsertMessageCallback() {
                                @Override
                                public void onCompleted() {

                                }
                            });
                        }

                        @Override
                        public void onDownloadFailure(@Nullable Object failure) {
                            // A failed upload is saved the same way as a cancelled one.
                            compressRow.media_status = MEDIA_UPLOAD_FAILURE;
                            mainActivity.updateMessageOnNonUiThread(compressRow, -1, true, new InsertMessageCallback() {
                                @Override
                                public void onCompleted() {

                                }
                            });
                        }

                        @Override
                        public void onProgressDetected(@Nullable Object progressPrecent) {

                        }
                    });
                    // Leaving here skips the failure update below once the archiver has been
                    // started.
                    return;
                } catch (JSONException ei) {
                    Log.e("PTT", "Archiver: failed create json to send IM image, reason: " + ei.getMessage());
                }
            } else {
                Toast.makeText(view.getApplicationContext(), R.string.UIM_FILE_TOO_LARGE, Toast.LENGTH_SHORT).show();
            }
            // Reached only when the file is too large or the payload JSON could not be built.
            MediaUtils.updateMediaState(mainActivity, identifier, MEDIA_UPLOAD_FAILURE);
        } else {
            Log.e("PTT", "activity not JalsaNoMain");
        }
    }


}
