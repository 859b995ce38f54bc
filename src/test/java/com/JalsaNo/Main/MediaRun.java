package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone around a media message: a gallery app that hands back a file, a camera app that
 * records into the file the app names, and the files they hold.
 */
final class MediaRun {
    /** The device has a gallery app for ACTION_PICK. */
    static void installGallery() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.gallery", "com.example.gallery.Pick"));
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.gallery", "com.example.gallery.Pick"), pick);
    }

    /** A photo of noise, width by height pixels, as a JPEG in the phone's Pictures folder. */
    static File photo(String name, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(7);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, noise.nextInt(0xFFFFFF));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The user picks the file in the gallery the app opened. */
    static void pick(Activity main, File file) {
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The camera app records a second of video, through ffmpeg, into the file the app named with
     * its FileProvider ("downloads" is Download/JalsaNo/).
     */
    static void recordVideo(Activity main) throws InterruptedException {
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri out = ((Intent) asked.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File into = new File(Environment.getExternalStorageDirectory(), "Download/JalsaNo/" + out.getPath().substring("/downloads/".length()));
        CountDownLatch done = new CountDownLatch(1);
        int[] rc = {-1};
        FFmpegKit.executeAsync("-y -f lavfi -i testsrc=duration=1:size=160x120:rate=10 -pix_fmt yuv420p " + into.getAbsolutePath(), session -> {
            rc[0] = session.getReturnCode().getValue();
            done.countDown();
        }, null, null);
        done.await(60, TimeUnit.SECONDS);
        if (rc[0] != ReturnCode.SUCCESS) throw new IllegalStateException("ffmpeg made no video: " + rc[0]);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent());
    }
}
