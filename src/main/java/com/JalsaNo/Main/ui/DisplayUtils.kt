/*
 * Converts between dp and px by dividing or multiplying by the display density. At density 2.0, 48
 * px becomes 24 dp. The Int overloads also return Float, with no rounding.
 */
package com.JalsaNo.Main.ui

import android.content.Context
import android.content.res.Resources

class DisplayUtils {

    companion object {


        fun dpFromPx(context: Context, px: Float) = px / context.resources.displayMetrics.density

        fun dpFromPx(res: Resources, px: Int) = px / res.displayMetrics.density

        fun pxFromDp(context: Context, dp: Float) = dp * context.resources.displayMetrics.density

        fun pxFromDp(res: Resources, dp: Int) = dp * res.displayMetrics.density


    }
}
