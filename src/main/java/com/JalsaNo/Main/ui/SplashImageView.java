/*
 * Image view that, on construction, shows splash.png from the app's external files folder. It does
 * so only when LocalImage returns true and the file exists. Otherwise it shows the bundled splash
 * drawable. The decoded drawable is kept in a static weak reference shared by all instances.
 * onSplashImageChanged clears it, so the next view decodes the file again.
 */
package com.JalsaNo.Main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.R;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashImageView extends AppCompatImageView {
    public static final String SPLASH_IMAGE_NAME = "/splash.png";
    public SplashImageView(Context context) {
        super(context);
        setImageDrawable(getSplashDrawable());
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(getSplashDrawable());
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageDrawable(getSplashDrawable());
    }

    private Drawable getSplashDrawable() {
        File filesDir = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME);
        // Creates the app folder when it is missing, so later writes of the splash file have a
        // place to go.
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        File splash_image_path = new File(filesDir.getPath() + SPLASH_IMAGE_NAME);
        Log.v("PTT", " splash_image_path : " + splash_image_path.getAbsolutePath());
        if (new LocalImage(getContext()).getValue() && splash_image_path.exists()) {
            // The cached drawable is reused only until the garbage collector clears it. While it
            // lives, the same drawable instance is shared by every view built from it.
            if (bitmapWeakReference != null && bitmapWeakReference.get() != null)
                return bitmapWeakReference.get();


            // decodeFile yields null for an undecodable file, and the code then falls back to the
            // bundled drawable.
            Bitmap bm = BitmapFactory.decodeFile(splash_image_path.getAbsolutePath());
            BitmapDrawable bitmapDrawable = null;
            if (bm != null) {
                bitmapDrawable = new BitmapDrawable(bm);
                // Setting the target density makes the bitmap scale for this screen instead of
                // being drawn at its raw pixel size.
                bitmapDrawable.setTargetDensity(getResources().getDisplayMetrics());
                bitmapWeakReference = new WeakReference<>(bitmapDrawable);
            }
            if (bitmapDrawable != null)
                return bitmapDrawable;

        }
        return AppCompatResources.getDrawable(getContext(), R.drawable.splash);
    }


    private static WeakReference<Drawable> bitmapWeakReference;
    /**
     * Call after replacing the splash file, or new views may keep showing the cached old image.
     */
    public static void onSplashImageChanged() {
        bitmapWeakReference = null;
    }
}
