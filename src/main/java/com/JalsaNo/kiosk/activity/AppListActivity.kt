/*
 * Shows a bottom sheet that lists the apps a kiosk user may open, and launches the chosen one
 * through AppManager. onCreate loads the list from AppManager; when that is empty, it builds the
 * list by matching AppManager's unfiltered apps against package names parsed from a decrypted
 * local JSON file. onViewCreated wires up the toolbar, snackbar, RecyclerView and adapter, then
 * subscribes to the archiver view model. A non-empty update rebuilds allApps two seconds later and
 * refreshes the adapter; a null or empty update shows an indefinite snackbar instead. Organization
 * branding LiveData recolours the toolbar and sets the title.
 */
package com.JalsaNo.kiosk.activity

import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.JalsaNo.Main.ArchiverPackage.Model.ApplicationInformation.AppList
import com.JalsaNo.Main.ArchiverPackage.ViewModel.ArchiverVM
import com.JalsaNo.Main.JalsaNoMain
import com.JalsaNo.Main.R
import com.JalsaNo.Manager.FileLogManager
import com.JalsaNo.Security.Crypt
import com.JalsaNo.Util.Log
import com.JalsaNo.Util.UiUtil
import com.JalsaNo.branding.OrganizationBranding
import com.JalsaNo.kiosk.adapter.RecyclerViewAppsAdapter
import com.JalsaNo.kiosk.manager.AppManager
import com.JalsaNo.kiosk.model.App
import com.JalsaNo.kiosk.util.Tool
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.util.Locale

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator

import org.json.JSONArray
import org.json.JSONException

class AppListActivity : BottomSheetDialogFragment(), LifecycleOwner {
    

    private lateinit var sheetDialog: BottomSheetDialog
    private lateinit var toolbar: Toolbar
    private lateinit var adapter: RecyclerViewAppsAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var archiverViewModel: ArchiverVM

    /**
     * Entries parsed from the decrypted file; getFileDecrypt appends to this list and then passes
     * it to filterApplication.
     */
    private val jsonLocal = ArrayList<AppList>()
    /**
     * The apps shown in the sheet and indexed by adapter position in onItemClick. It is replaced
     * in onCreate and then rebuilt in place by filterApplication and handleOnNewChanged.
     */
    private var allApps: MutableList<App> = ArrayList()
    private var snackBar: Snackbar? = null
    /**
     * The unfiltered app list from AppManager. It is the source that both filter methods match
     * against, and it is loaded lazily in filterApplication and again in onViewCreated.
     */
    private var nonFilterApps: List<App> = ArrayList()

    companion object {
        @JvmStatic
        fun newInstance(): AppListActivity {
            return AppListActivity()
        }

        @JvmField
        val LOG_TAG = AppListActivity::class.java.simpleName
    }


    /**
     * Appends to allApps each unfiltered app whose package name equals, ignoring case, the package
     * name of any entry in appLists. It does not clear allApps first, so it is only meant to run
     * while the list is still empty, as onCreate ensures.
     */
    private fun filterApplication(appLists: List<AppList>) {
        Log.d("PTT","filterApplication $appLists")

        // onCreate runs before onViewCreated has loaded nonFilterApps, so the list is fetched here
        // when it is still empty.
        if(nonFilterApps.isEmpty())
            nonFilterApps = AppManager.getInstance(requireContext()).nonFilteredApps

        for(i in nonFilterApps.indices)
        {
            var contain = false
            // The inner loop breaks on the first match, so an app is added once even if appLists
            // repeats its package name.
            for(j in appLists.indices)
            {
                    if (nonFilterApps[i]._packageName.lowercase(Locale.getDefault()) == appLists[j].packageName.lowercase(Locale.getDefault())) {
                        contain = true
                        break
                    }
            }

            if(contain)
            {
                allApps.add(nonFilterApps[i])
            }
        }
    }


    /**
     * Runs only from onCreate when AppManager returned no apps. It returns early if the file is
     * missing, if readFile yields null, or if decryption yields null.
     */
    private fun getFileDecrypt(){
        val filename = "${requireContext().filesDir}/kiosk_scure.json"
        val myfile = File(filename)
        if (!myfile.exists()) {
            return
        }
        val data = FileLogManager.getInstance()?.readFile(requireContext(), "kiosk_scure.json")

        Log.d("PTT",LOG_TAG+"getFileDecrypt $data")
        if (data==null){
            return
        }

        // The JSON text that gets parsed comes from Crypt's decryption result, not from the data
        // read above; that data only serves as the null guard.
        val decrypt = Crypt().getDecrypt(requireContext())
        if(decrypt==null){
            return
        }
        try {
            // Each array element must be an object with string fields name, packageName and
            // versionName. A missing field throws, and entries added before the failure are kept.
            val jsonArray = JSONArray(decrypt)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val item = AppList()

                item.name=jsonObject.getString("name")
                item.packageName =jsonObject.getString("packageName")
                item.versionName = jsonObject.getString("versionName")
                jsonLocal.add(item)
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
            Log.e("PTT",LOG_TAG+" getFileDecrypt JSON ${ex.message}")
        }

        // keep only the installed apps listed in the decrypted file
        filterApplication(jsonLocal)
    }


    /**
     * Rebuilds allApps from scratch from nonFilterApps, keeping only apps whose lowercase package
     * name matches an entry in appLists. For example, an installed package "Com.Example.App"
     * matches a listed "com.example.app".
     */
    private fun handleOnNewChanged(appLists: List<AppList>) {

        Log.d("PTT","handleOnNewChanged applist $appLists")

        allApps.clear()
        for(i in nonFilterApps.indices)
        {
            var contain = false
            for(j in appLists.indices)
            {
                if (nonFilterApps[i]._packageName.lowercase(Locale.getDefault()) == appLists[j].packageName.lowercase(Locale.getDefault())) {
                    contain = true
                    break;
                }
            }

            if(contain)
            {
                allApps.add(nonFilterApps[i])
            }
        }

    }

    /**
     * Shows the "no applications" snackbar despite the name. The null-safe call does nothing
     * before onViewCreated has created the snackbar, including the call made from onCreate.
     */
    private fun hideView() {
        snackBar?.show()
    }

    private fun initLiveData() {
        Log.d("PTT", "$LOG_TAG initLiveData()")


        // The owner is viewLifecycleOwner, so the observer stays registered until the view is
        // destroyed.
        archiverViewModel.applicationInfo.observe(viewLifecycleOwner, object : Observer<List<AppList>> {
                    override fun onChanged(b: List<AppList>?) {
                        Log.d("PTT", LOG_TAG + " onChanged " + b)

                        // Null and empty lists are handled the same way: the snackbar is shown and
                        // the adapter is emptied.
                        if (b == null) {
                            hideView()
                            adapter.clear()
                            return
                        }
                        if (b.isEmpty()) {
                            hideView()
                            adapter.clear()
                            return
                        }
                        showView()

                        // The two-second delay defers the rebuild of allApps. The adapter is
                        // notified only after the rebuild, in the same posted block on the main
                        // thread.
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            handleOnNewChanged(b)
                            adapter.notifyDataSetChanged()
                        }, 2000)
                    }

                })
    }

    /**
     * On a pull, fetchAppAsync runs 4000 ms later. It only re-notifies the adapter and stops the
     * spinner; no data is reloaded here.
     */
    private fun initSwipeToRefresh() {
        swipeContainer.setOnRefreshListener {
            val handler = Handler()
            handler.postDelayed({
                try {
                    fetchAppAsync(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 4000)
        }
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    /**
     * Forces a landscape orientation on devices recognised by substrings of the lowercased
     * Build.MODEL. One check also requires a manufacturer substring, and one device family gets
     * reverse landscape. The first match returns; any other model keeps its orientation.
     */
    private fun initView() {
        Log.d("PTT", "$LOG_TAG initView")
        val model = Build.MODEL.lowercase(Locale.getDefault())
        if (model.contains("inrico-tm7plus") || model.contains("tm-7")
            || model.contains("tvx50m") || model.contains("telo_m5") || model.contains("m5_mt")
            || model.contains("tvx80m")
        ) {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                return
        }

        if (model.contains("r610") && Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("tokie")){

            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            return
        }

            if (model.contains("e880")) {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                return
            }

    }

    /**
     * Dismisses the snackbar despite the name; it is called when the view model delivers a
     * non-empty list.
     */
    private fun showView() {
        Log.d("PTT", "$LOG_TAG showView")
        snackBar?.dismiss()
    }

    /**
     * Builds an explicit intent for the system UI recents activity, starting it in a new task that
     * is excluded from the recents list.
     */
    private fun toggleRecents() {
        val intent = Intent("com.android.systemui.recent.action.TOGGLE_RECENTS")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        intent.component =
            ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity")
            startActivity(intent)
    }

    /**
     * The page argument is not read. The method refreshes the adapter from the current allApps and
     * ends the swipe-refresh animation.
     */
    fun fetchAppAsync(page: Int) {
        Log.d("PTT","$LOG_TAG" + "fetchAppAsync $allApps")
        adapter.notifyDataSetChanged()
        swipeContainer.isRefreshing = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Passing false to getAllApps returns the list used for display. If it is empty, the
        // decrypted file becomes the fallback source.
        allApps = AppManager.getInstance(requireContext()).getAllApps(requireContext(),false)
        if (allApps.isEmpty()){
            getFileDecrypt()
        }
        Log.d("PTT","$LOG_TAG" + " onCreate ${allApps}" + " size ${allApps.size}")

        archiverViewModel = JalsaNoMain.getArchiverViewModel()

        // initView uses activity!!, so any exception, such as from a detached fragment, is printed
        // and the sheet still builds.
        try {
            initView()
        }catch (e:Exception){
            e.printStackTrace()
        }


        if (allApps.isEmpty()) {
            hideView()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        sheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val behavior: BottomSheetBehavior<*> = sheetDialog.behavior
        // Opens the sheet fully expanded instead of in the collapsed peek state.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Lets the sheet appear above the lock screen while the device is locked; onDismiss
        // removes the flag again.
        if (JalsaNoMain.isDeviceLock())
            sheetDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        return sheetDialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_apps, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The lock state is read again at dismiss time, so the flag is cleared only if the device
        // is still locked then.
        if (JalsaNoMain.isDeviceLock())
            sheetDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
    }

    override fun onResume() {
        Log.d("PTT","$LOG_TAG"+"onResume")
        super.onResume()

        Tool.clearToast(requireContext())
    }

    fun isColorDark(color: Int): Boolean {
        // Uses weighted channel brightness (0.299 red, 0.587 green, 0.114 blue, summing to 1), so
        // darkness runs from 0 for white to 1 for black. Mid grey 128 gives 1 − 128/255 ≈ 0.498,
        // which counts as light; 0.5 and above count as dark.
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        android.util.Log.d("System out", "darkness check$darkness")
        return if (darkness < 0.5) {
            false // It's a light color
        } else {
            true // It's a dark color
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        val tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        val btnBack = toolbar.findViewById<ImageButton>(R.id.btnBack)
        btnBack.visibility = View.VISIBLE
        btnBack.setOnClickListener {
            dismiss()
        }

        // Indefinite duration keeps the message on screen until its action or showView dismisses
        // it.
        snackBar = Snackbar.make(view.findViewById(R.id.appList),
            getString(R.string.toast_no_data_application_list), Snackbar.LENGTH_INDEFINITE
        )

        // The action closes both the snackbar and the whole sheet.
        snackBar!!.setAction(getString(R.string.dismiss), {
            snackBar!!.dismiss()
            dismiss()
        });

        swipeContainer = view.findViewById(R.id.swipeContainer) as SwipeRefreshLayout

        recyclerView = view.findViewById<View>(R.id.recyclerApp) as RecyclerView
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false))
        recyclerView.setHasFixedSize(true)
        recyclerView.setItemAnimator(SlideInUpAnimator())

        // Every callback is a no-op and interception returns false, so touches pass through to the
        // item views unchanged.
        recyclerView.addOnItemTouchListener(object: RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })

        // Loaded before the adapter exists and before initLiveData subscribes, because
        // handleOnNewChanged reads this list.
        nonFilterApps =AppManager.getInstance(requireContext()).nonFilteredApps
        adapter = RecyclerViewAppsAdapter(requireContext(), allApps)
        recyclerView.setAdapter(adapter)

        (adapter as RecyclerViewAppsAdapter).setOnItemClickListener(object: RecyclerViewAppsAdapter.OnItemClickListener {
             override fun onItemClick(view: View?, position: Int) {
                // The sheet is dismissed before the app is launched, so it closes even when the
                // click is ignored below.
                dismiss()

                var packageName : String?

                if(position!=-1){
                    packageName  = allApps[position]._packageName
                    if(packageName == null)
                        return
                    AppManager.getInstance(requireContext()).openShortcutApplication(packageName)
                }
            }
        })

        initSwipeToRefresh()

        OrganizationBranding.instance.getPrimaryColorLiveData
            .observe(viewLifecycleOwner) { color ->
                try {
                    // Tints the toolbar background with the brand colour. If this throws, for
                    // example because there is no background drawable, the catch block sets the
                    // colour directly.
                    toolbar.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))


                    // setTint is used from API 21 onward; older versions fall back to a colour
                    // filter with the same text colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        btnBack.drawable.setTint(UiUtil.getOrgBrandingTextColor())
                    }else {
                        btnBack.drawable.setColorFilter(UiUtil.getOrgBrandingTextColor(), PorterDuff.Mode.SRC_ATOP)
                    }

                } catch (e: Exception) {
                    toolbar.setBackgroundColor(color)
                }

            }


        OrganizationBranding.instance.getAppNameLiveData
            .observe(viewLifecycleOwner) { name ->
                tvTitle.text = name
                tvTitle.setTextColor(UiUtil.getOrgBrandingTextColor())
            }

        // Subscribing last ensures that the adapter and nonFilterApps already exist when onChanged
        // uses them.
        try {
            initLiveData()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }



}
