/*
 * Reports storage and memory sizes by asking StatFs about the app's external files directory or
 * the data partition, then multiplying block count by block size. Results come back either as raw
 * bytes or as text from formatSize, which scales to KB or MB and groups digits with commas.
 * External queries first require mounted external storage; otherwise they return 0 or "ERROR".
 */
package com.JalsaNo.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.RequiresApi;

import com.JalsaNo.Application.JalsaNoApplication;

import java.io.File;

public class DeviceMemory {
    /**
     * True only for MEDIA_MOUNTED. Read-only, removed or unmounted media give false, and each
     * external query below is guarded by this check.
     */
    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Scales by integer division, dropping remainders, and stops at MB. Example: 5368709120
     * becomes 5242880 KB, then 5120 MB, giving "5,120MB". 1536 gives "1KB", and 512 stays "512"
     * with no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Commas are inserted from the right every three digits. Each insert shifts only the
        // characters to its right, so the smaller offsets still to come stay valid.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Capacity in bytes, or 0 when external storage is not mounted.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getLongTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path =
                    JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getLongTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long totalBlocks;
        // Below API 18 the int getters are used. Storing their results in long variables widens
        // them before the multiplication, so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return totalBlocks * blockSize;
    }

    /**
     * Total RAM in bytes as ActivityManager reports it, unformatted.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getRamSize(Context context) {
        ActivityManager    activityManager    =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo =
                new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path =
                    JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long totalBlocks;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
            return formatSize(totalBlocks * blockSize);
        } else {
            // The text "ERROR" replaces a size when storage is not mounted.
            return "ERROR";
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Uses the blocks available to the app, which can be fewer than the free blocks, so the result
     * can fall short of total minus used space.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path =
                    JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "ERROR";
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }
}
