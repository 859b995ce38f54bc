package com.JalsaNo.Main;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host as a device plays it: Activity.removeDialog dismisses the managed dialog, where
 * Robolectric's own shadow only forgets it. Named in robolectric.properties, for every test.
 */
@Implements(Activity.class)
public class RemoveDialogShadow extends ShadowActivity {
    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) dialog.dismiss();
        super.removeDialog(id);
    }
}
