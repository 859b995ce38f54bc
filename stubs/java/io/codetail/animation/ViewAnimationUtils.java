// Stand-in for the CircularReveal library (io.codetail.animation), which no registry serves. Only
// the members the app calls are here; the reveal itself is handed on to
// android.view.ViewAnimationUtils.
package io.codetail.animation;

import android.view.View;

/**
 * Builds circular reveals.
 */
public final class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
