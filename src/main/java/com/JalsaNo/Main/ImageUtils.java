package com.JalsaNo.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.IM.RowIMData;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class ImageUtils extends MediaUtils {

    private static final String TAG = "PTT " + ImageUtils.class.getCanonicalName();

    /**
     * The shared instance, created on the first getInstance call.
     */
    private static ImageUtils instance = null;

    /**
     * Returns the same instance on every call. The null check runs under the class lock, so
     * concurrent first calls still create only one instance.
     */
    public static ImageUtils getInstance() {
        synchronized (ImageUtils.class) {
            if (instance == null) {
                synchronized (ImageUtils.class) {
                    instance = new ImageUtils();
                }
            }
        }
        return instance;
    }

    @Override
    public void openCamera(@NotNull Context context, int requestCode, MediaType type) {
        try {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator +
                    FileLogManager.APP_FOLDER_NAME + "/Camera");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String filename = timeStampFormat.format(new Date());
            // createTempFile adds generated characters between the prefix and the suffix, so two
            // captures in the same second still get distinct names of the form
            // IMG_<timestamp>_<generated>.jpg.
            File file = File.createTempFile("IMG_" + filename + "_", ".jpg", folder);
            launchCamera(context, MediaStore.ACTION_IMAGE_CAPTURE, file, requestCode);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * uploadMedia receives both the original path and the chosen path, which is either the cached
     * copy, a fresh compressed copy or the original itself.
     */
    @Override
    public void compressAndSend(final Context context, String filePath, int rowIndex, int section, RowIMData item) {
        try {
            int size = fileSizeInKb(filePath);
            /*check compressImg folder for compressed file, if exists upload it*/
            final String fileName = Integer.toHexString(filePath.hashCode()) + "/" + filePath.substring(filePath.lastIndexOf("/") + 1);
            File file = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(
                    FileLogManager.APP_FOLDER_NAME), "compressImg/" + fileName);
            String compressedPath;
            if (file.exists()) {
                compressedPath = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(
                        FileLogManager.APP_FOLDER_NAME), "compressImg/" + fileName).getAbsolutePath();
            } else {
                // Files of 150 KB or less are sent unchanged. The same 150 KB limit drives the
                // quality retry in doCompress.
                if (size > 150) {
                    compressedPath = compressImage(filePath);
                    scanMediaFile(context, filePath);
                } else {
                    compressedPath = filePath;
                }
            }
            // The cast requires an AppCompatActivity. Any other context throws here, the exception
            // is only printed, and nothing is uploaded.
            uploadMedia((AppCompatActivity) context, filePath, compressedPath, MediaType.IMAGE, rowIndex, section, item);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a JPEG copy whose longer side is capped at 1024 and returns its path. If compression
     * throws an IOException, it returns the original path, so the caller uploads the uncompressed
     * file.
     */
    private static String compressImage(String imagePath) {
        String outPath = "";
        String filename = "";
        try {
            filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            File imageFolder = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(
                    FileLogManager.APP_FOLDER_NAME), "compressImg/" + Integer.toHexString(imagePath.hashCode()));
            outPath = imageFolder.getAbsolutePath();
            imageFolder.mkdirs();
            // An existing output is reused as it is, so each source path is compressed at most
            // once while that file remains.
            if (!new File(outPath + "/" + filename).exists()) {
                try {
                    double ratio = getImgRatio(imagePath);
                    // ratio is height divided by width, and doCompress passes its height argument
                    // to setMaxWidth and its width argument to setMaxHeight. An image 3000 high
                    // and 1500 wide gives ratio 2, so the caps are width 512 and height 1024. An
                    // image 1500 high and 3000 wide gives 0.5, so the caps are width 1024 and
                    // height 512.
                    if (ratio > 1)
                        doCompress(imageFolder.getAbsolutePath(), imagePath, Bitmap.CompressFormat.JPEG, 80, 0,
                                (int) (1024 / ratio), 1024);
                    else
                        doCompress(imageFolder.getAbsolutePath(), imagePath, Bitmap.CompressFormat.JPEG, 80, 0,
                                1024, (int) (1024 * ratio));
                } catch (IOException e) {
                    Log.e(TAG, "Failed to compress image");
                    e.printStackTrace();
                    return imagePath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outPath + "/" + filename;
    }

    /**
     * Decodes only the bounds, not the pixels. For example, 3000 high by 4000 wide gives 0.75. The
     * result stays 1 when either dimension is zero.
     */
    private static double getImgRatio(String imagePath) {
        double ratio = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width != 0 && height != 0)
            ratio = (double) height / (double) width;
        return ratio;
    }

    /**
     * Each call compresses once at the given quality. A result above 150 KB is redone 10 lower,
     * and one below 80 KB is redone 10 higher. Calls start at iteration 0 and stop at 2, so there
     * are at most two passes. Starting from 80, a 200 KB result is redone at 70, and that second
     * result is kept whatever its size.
     */
    private static void doCompress(String imageFolder, String imagePath, Bitmap.CompressFormat compressFormat,
                                   int quality, int iteration, int height, int width) throws IOException {
        if (iteration == 2)
            return;
        File outFile = new File(imagePath);
        File out = new File(imageFolder + "/" + outFile.getName());
        // Removes any earlier output with the same name before the compressor writes to the folder
        // again.
        if (out.exists()) {
            out.delete();
        }
        Compressor compressedImageFile = new Compressor(JalsaNoMain.getInstance()).setMaxWidth(height).setMaxHeight(width)
                .setQuality(quality).setCompressFormat(compressFormat).setDestinationDirectoryPath(imageFolder);
        out = compressedImageFile.compressToFile(outFile);
        // Integer division truncates, so a file of 150.9 KB counts as 150 and is not retried.
        int outSize = Integer.parseInt(String.valueOf(out.length() / 1024));
        if (outSize > 150) {
            doCompress(imageFolder, imagePath, compressFormat, quality - 10, iteration + 1, height, width);
        }
        else if (outSize < 80) {
            doCompress(imageFolder, imagePath, compressFormat, quality + 10, iteration + 1, height, width);
        }
    }

    /**
     * Reads the first four bytes and returns true when they begin with one of the four signatures
     * below. A file that cannot be opened or read gives false. An empty file leaves all four
     * entries zero and matches none of them.
     */
    @Override
    public boolean verifyMagicNum(String filepath) {
        try (InputStream fis = new FileInputStream(filepath)) {
            byte[] bytes = new byte[4];
            fis.read(bytes, 0, 4);

            // PNG
            if (toUnsignedInt(bytes[0]) == 0x89 && toUnsignedInt(bytes[1]) == 0x50) {
                return true;
            }
            // BMP
            if (toUnsignedInt(bytes[0]) == 0x42 && toUnsignedInt(bytes[1]) == 0x4D) {
                return true;
            }
            // JPG
            if (toUnsignedInt(bytes[0]) == 0xFF && toUnsignedInt(bytes[1]) == 0xD8 && toUnsignedInt(bytes[2]) == 0xFF) {
                return true;
            }
            // GIF
            if (toUnsignedInt(bytes[0]) == 0x47 && toUnsignedInt(bytes[1]) == 0x49 && toUnsignedInt(bytes[2]) == 0x46 && toUnsignedInt(bytes[3]) == 0x38) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
