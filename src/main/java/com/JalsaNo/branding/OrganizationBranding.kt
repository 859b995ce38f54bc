/*
 * Keeps one organization branding config, read from a JSON file in the app's external files
 * folder, and applies its colors to views, the action bar and the status bar. init stores the
 * Application and loads the file. The parsed data goes into config and is posted to
 * brandingLiveData, and four derived LiveData turn it into the primary color, splash URL,
 * secondary color and app name, each with a default. The direct getters and the changeColor
 * methods read config directly, so they do nothing or return defaults until init has loaded a
 * file.
 */
package com.JalsaNo.branding

import android.annotation.SuppressLint
import android.app.Application
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.JalsaNo.Application.JalsaNoApplication
import com.JalsaNo.Main.R
import com.JalsaNo.Manager.FileLogManager
import com.JalsaNo.Util.Log
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class OrganizationBranding private constructor() {

    companion object {
        var CONFIG_FILE_NAME = "org_config.json"

        /**
         * Creates the shared object on first access, while branding is still null, and returns the
         * stored object on later calls.
         */
        val instance: OrganizationBranding
            get() {
                if (branding == null) {
                    synchronized(OrganizationBranding::class.java) {
                        branding = OrganizationBranding()
                    }
                }
                return branding!!
            }

        private var branding: OrganizationBranding? = null
    }


    private var config: JSONData? = null
    private var app: Application? = null

    /**
     * Starts with config, which is null at construction, so every derived LiveData below emits its
     * default until getJsonData posts parsed data.
     */
    private val brandingLiveData: MutableLiveData<OrganizationBranding.JSONData?> = MutableLiveData(config)
    /**
     * A missing or empty color falls back to the fixed default. A non-empty value must be a string
     * Color.parseColor accepts, for example "#ff0000".
     */
    val getPrimaryColorLiveData: LiveData<Int> = brandingLiveData.switchMap { data ->
        val color = data?.color
        when {
            color == null -> MutableLiveData(Color.parseColor("#0b7f94"))
            color.isNotEmpty() -> MutableLiveData(Color.parseColor(color))
            else -> MutableLiveData(Color.parseColor("#0b7f94"))
        }
    }

    val getSplashURLLiveData: LiveData<String> = brandingLiveData.switchMap { data ->
        val splash_image = data?.splash_image
        when {
            // Only null is replaced: an empty splash_image passes through unchanged as "".
            splash_image == null -> MutableLiveData("")
            else -> MutableLiveData(splash_image)
        }
    }

    val getSecondaryColorLiveData: LiveData<Int> = brandingLiveData.switchMap { data ->
        when {
            // With no data, or a null or empty sec_color, this uses the actionBarTitleBGColor
            // resource.
            data == null -> MutableLiveData(ContextCompat.getColor(JalsaNoApplication.appContext, R.color.actionBarTitleBGColor))
            !data.sec_color.isNullOrEmpty() -> MutableLiveData(Color.parseColor(data.sec_color))
            else -> MutableLiveData(ContextCompat.getColor(JalsaNoApplication.appContext, R.color.actionBarTitleBGColor))
        }
    }

    val getAppNameLiveData: LiveData<String> = brandingLiveData.switchMap { info ->
        when {
            info == null -> MutableLiveData("")
            else -> MutableLiveData(info.name ?: "")
        }
    }

    /**
     * Gson fills these properties from JSON keys with the same names, and any key absent from the
     * file leaves its property null.
     */
    class JSONData {
        var color: String? = null
        var splash_image: String? = null
        var name: String? = null
        var sec_color: String? = null
        var last_updated: String? = null
        override fun toString(): String {
            return "JSONData{" +
                    "color='" + color + '\'' +
                    ", splash_image='" + splash_image + '\'' +
                    ", name='" + name + '\'' +
                    ", sec_color='" + sec_color + '\'' +
                    ", last_updated='" + last_updated + '\'' +
                    '}'
        }
    }

    // Reads the organization config JSON from the app's external files folder
    private fun getJsonData() {
        // getExternalFilesDir can return null. In that case appFolderPath becomes "" and the file
        // resolves to "/org_config.json" at the filesystem root.
        val logFileFolderDir = JalsaNoApplication.appContext.getExternalFilesDir(FileLogManager.APP_FOLDER_NAME as String)
        logFileFolderDir?.let {
            if (!it.exists()) it.mkdirs()
        }
        val appFolderPath = logFileFolderDir?.path ?: ""

        val file = File("$appFolderPath/${CONFIG_FILE_NAME}")
        Log.v("PTT", "OrganizationBranding json path : ${file.absolutePath}")

        // If the file is missing, config and the LiveData keep their earlier values.
        if (file.exists()) {
            val gson = Gson()
            var stream: FileInputStream? = null
            try {
                stream = FileInputStream(file)
                // config is assigned before the log line and the post, so if either later step
                // throws, config still holds what fromJson returned while the LiveData do not
                // receive it.
                config = gson.fromJson(
                    InputStreamReader(stream),
                    OrganizationBranding.JSONData::class.java
                )
                Log.v("PTT", " OrganizationBranding config : ${config!!.toString()}")

                // postValue allows this to run off the main thread, and observers receive the
                // value on the main thread.
                brandingLiveData.postValue(config)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    stream?.close()
                } catch (e: Exception) {
                    // close failures are ignored
                }
            }
        }

    }

    //Applies the configured branding color to the given object
    @JvmOverloads
    fun changeColor(
        obj: Any,
        setColorFilterinsteadOfBackGround: Boolean = false
    ) {
        // With no config, or a null or empty color, no object is changed.
        val config = this.config ?: return
        val color = config.color
        if (color.isNullOrEmpty())
            return

        // FloatingActionButton is an ImageView, so it must be checked before the ImageView branch
        // to get a tint rather than a background. Toolbar is a ViewGroup, so both share one
        // branch.
        if (obj is FloatingActionButton) {
            obj.backgroundTintList = ColorStateList.valueOf(Color.parseColor(color))
        } else if (obj is Toolbar || obj is ViewGroup) {
            (obj as View).setBackgroundColor(Color.parseColor(color))
        } else if (obj is ActionBar) {
            obj.setBackgroundDrawable(ColorDrawable(Color.parseColor(color)))
        }else if (obj is TextView) {
            // The flag chooses text color over background color. It has the same meaning for
            // ImageView below, where it applies a color filter.
            if (setColorFilterinsteadOfBackGround)
                obj.setTextColor(Color.parseColor(color))
            else
                obj.setBackgroundColor(Color.parseColor(color))
        } else if (obj is ImageView) {
            if (setColorFilterinsteadOfBackGround)
                obj.setColorFilter(Color.parseColor(color))
            else
                obj.setBackgroundColor(Color.parseColor(color))
        } else if (obj is View)
            obj.setBackgroundColor(
                Color.parseColor(
                    color

                )
            )
    }

    //Applies the configured branding color to a toolbar or other view
    @JvmOverloads
    fun changeColorFotToolbar(obj : Any, setColorFilterinsteadOfBackGround: Boolean = false) {
        // Unlike changeColor, there is no FloatingActionButton or ActionBar branch. A
        // FloatingActionButton falls into the ImageView branch, and an ActionBar is ignored.
        if(config == null)
        {
            return
        }

        val color = config!!.color
        if(color.isNullOrEmpty())
            return
        Log.d("PTT", "changeColorFotToolbar object $obj $setColorFilterinsteadOfBackGround")
        if (obj is Toolbar) {
            Log.d("PTT", "changeColorFotToolbar object $obj $config color $color")
            obj.setBackgroundColor(Color.parseColor(color))
        } else if (obj is ViewGroup) {
            obj.setBackgroundColor(Color.parseColor(color))
        } else if (obj is TextView) {
            if (setColorFilterinsteadOfBackGround)
                obj.setTextColor(Color.parseColor(color))
            else
                obj.setBackgroundColor(Color.parseColor(color))
        } else if (obj is ImageView) {
            if (setColorFilterinsteadOfBackGround)
                obj.setColorFilter(Color.parseColor(color))
            else
                obj.setBackgroundColor(Color.parseColor(color))
        } else if (obj is View)
            obj.setBackgroundColor(
                Color.parseColor(
                    color

                )
            )

    }

    //Sets a darkened branding color on the status bar
    @SuppressLint("ResourceType")
    fun changeColorPrimaryDark(activity: AppCompatActivity) {
        val conf = config
        // Changes the status bar only on API 21 and above, and only when a non-empty color is
        // configured. The value set is what ColorUtils.darken returns for the parsed color and 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && conf != null && !conf.color.isNullOrEmpty()) {
            val window = activity.window
            window.statusBarColor = ColorUtils.darken(Color.parseColor(conf.color), 12)
        }
    }

    fun getConfig(): JSONData? {
        return config
    }

    /**
     * A null color makes the !! throw, and an unparseable color makes parseColor throw. Both are
     * caught, and like an empty color they return colorAccent.
     */
    fun getPrimaryColorInt(): Int {
        try {
            config?.let {
                if ((it.color)!!.isNotEmpty()) {
                    return Color.parseColor(it.color)
                }
            }
        } catch (e: Exception) {
            Log.v("PTT", "getPrimaryColorInt : ${e.toString()}")
        }
        return ContextCompat.getColor(JalsaNoApplication.appContext, R.color.colorAccent)
    }

    fun getSecondaryColorInt(): Int {
        try {
            // Same fallback rules as getPrimaryColorInt, using sec_color. The resource is read
            // through the stored Application once init has run.
            config?.let {
                if ((it.sec_color)!!.isNotEmpty()) {
                    return Color.parseColor(it.sec_color)
                }
            }
        } catch (e: Exception) {
            Log.v("PTT", "getPrimaryColorInt : ${e.toString()}")
        }
        return ContextCompat.getColor(app ?: JalsaNoApplication.appContext, R.color.actionBarTitleBGColor)
    }

    /**
     * Returns "" only when config is null. If a config exists without splash_image, this returns
     * null, unlike getSplashURLLiveData, which gives "".
     */
    fun getSplashUrl(): String? {
        try {
            config?.let {
                return it.splash_image
            }
        } catch (e: Exception) {
            Log.v("PTT", "getPrimaryColorInt : ${e.toString()}")
        }
        return ""
    }

    /**
     * Must run before the getters and changeColor methods can use the file. Each call rereads the
     * file and posts again.
     */
    fun init(app: Application) {
        this.app = app
        getJsonData()
    }
}
