/*
 * Builds enabled/disabled color state lists for views and chooses black or white text based on how
 * dark the organization's primary color is. getOrgBrandingTextColor reads that color from
 * OrganizationBranding and passes it through isColorDark.
 */
package com.JalsaNo.Util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.JalsaNo.branding.OrganizationBranding

class UiUtil
{
    companion object {

        fun getColorStateList(@ColorInt colorInt: Int): ColorStateList {
            // Each row of states is paired by index with the same row of colors, so the enabled
            // entry must stay first to match colorInt.
            val states = arrayOf(intArrayOf(android.R.attr.state_enabled), // enabled
                intArrayOf(-android.R.attr.state_enabled) // disabled
            )

            val colors = intArrayOf(colorInt, colorInt)
            return ColorStateList(states, colors)
        }

        fun getDisabledColorStateList(context: Context, @ColorInt colorInt: Int): ColorStateList {
            val states = arrayOf(intArrayOf(android.R.attr.state_enabled), // enabled
                intArrayOf(-android.R.attr.state_enabled) // disabled
            )

            // Disabled views show the platform darker_gray color instead of colorInt.
            val colors = intArrayOf(colorInt, ContextCompat.getColor(context, android.R.color.darker_gray))
            return ColorStateList(states, colors)
        }

        fun getOrgBrandingTextColor(): Int {
            val bTextWhite = isColorDark(OrganizationBranding.instance.getPrimaryColorInt())
            return if(bTextWhite) Color.WHITE else Color.BLACK
        }

        fun isColorDark(color: Int): Boolean {
            // Weighted luminance scaled to 0..1 and inverted. For pure red (255,0,0), darkness = 1
            // - 0.299 = 0.701, which is at least 0.5, so it counts as dark and the text becomes
            // white. For white, darkness is 0.
            val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
            return darkness >= 0.5
        }

    }
}
