/*
 * Runs a self-registration flow against a SOAP-style web service. Each step posts a named command
 * through an SRSoapClient, parses the XML reply by its RetCode and follows the next command named
 * in ContinueWS, from Hola and Hello through GetTariffs, AttachTariff, BeginAuthentication,
 * AuthenticationCode and GetLoginInfo. Between steps it builds the dialogs for phone-number entry,
 * SMS code entry, tariff choice, disclaimer and errors. Most screens replace a single shared
 * m_SRDialog, and requests go to the base URL held in sContinuationWS_URL. Received credentials
 * are written to the PTT_PREFS preferences before a login message is sent to the bound service
 * through a Messenger. It also checks for app updates, by a SOAP CheckForUpdate call or by an HTTP
 * GET of a ver resource, and hands downloads to DownloadService.
 */
package com.JalsaNo.SelfRegister;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.AirplaneMode;
import com.JalsaNo.Main.DownloadService;
import com.JalsaNo.Main.Intermediate;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;
import com.JalsaNo.Main.TermsAndConditionActivity;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.Util.StringUtils;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.permission.MTAction;
import com.JalsaNo.permission.MTPermissionManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The constructor stores each new instance in the static myInst, so static entry points such as
 * downloadFromUrl and getInst reach the most recently built instance; building another instance
 * replaces the one they see.
 */
public class SelfRegistration {

    /**
     * Public result codes for update handling, numbered 0 to 3; the update paths shown here report
     * outcomes through Messenger messages carrying string resource ids instead.
     */
    public static final int ERROR_IN_UPDATE = 0;
    public static final int UPDATE_AVAILABLE = 1;
    public static final int UP_TO_DATE_VERSION = 2;
    public static final int UPDATE_HANDLED = 3;

    /**
     * Log tag used by most log calls; a few calls pass their own tag strings such as Update Check
     * or subscription.
     */
    private static final String TAG = "PTT";

    /**
     * Written by the constructor and read by getInst and downloadFromUrl; downloadFromUrl logs and
     * gives up while it is still null.
     */
    private static SelfRegistration myInst;
    /**
     * Spinner created lazily by showProgressDialog and set back to null by dismissProgressDialog,
     * so the next show after a dismiss builds a fresh dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Separate dialog shown while a tariff is attached; it has its own show and dismiss methods
     * and is not closed by dismissProgressDialog.
     */
    protected ProgressDialog chargingDialog;
    /**
     * Filled by ParseLoginResponse from a GetLoginInfo reply, written to preferences by
     * StoreLoginInformations and returned by getSubscriptionInfo; it stays null until a
     * LoginInformation element has been parsed.
     */
    public LoginInfo UserLoginInfo;
    public CancelationInfo userCancelationInfo;
    private String nextReqWS;
    /**
     * Schedules InboxReadTask after the server's TimeOutS seconds; code entry, close, back and
     * ExecuteAuthentication cancel it so the task is dropped once a code is being handled.
     */
    Timer tInboxReadTimer;
    /**
     * Reused for every request; cleanUp resets it between calls. After a 500 reply it is set to
     * null so the next sender creates a new client, and while it is null addKeyvaluesToHeader puts
     * headers into params instead.
     */
    private SRSoapClient m_client_registration_session = null;
    /**
     * Must be an activity context: the constructor casts it to AppCompatActivity, and dialogs,
     * inflaters and system services are all taken from it.
     */
    private Context m_ApplicationContext = null;
    private AppCompatActivity activity = null;
    /**
     * Shared builder themed with MyDialogTheme; most screens call create on it. Title, view and
     * buttons set by prepareToShowLoginDialog remain set on this builder for its later create
     * calls.
     */
    private AlertDialog.Builder m_Builder = null;
    /**
     * The screen dialog currently owned by this class; most screen builders dismiss and cancel it
     * before assigning a new one, and the listeners read the field at event time.
     */
    AlertDialog m_SRDialog = null;
    Intermediate m_Intermediate = null;

    /**
     * DoLogin sends to this messenger, while error notices are sent through m_Messenger with
     * replyTo set to this one, so both directions are in use.
     */
    private Messenger m_Service = null;
    private Messenger m_Messenger = null;
    /**
     * Desc text of the last parsed reply; DisplayHelloScreen shows it as the main description of
     * the tariff screen.
     */
    private String mMainDescription = null;
    /**
     * Radio group of the tariff screen; each button's id is its TariffReferenceMap key, which
     * PerformCharge uses to find the chosen tariff.
     */
    private RadioGroup TariffGroupListRG = null;

    /**
     * Auto-renew checkbox whose checked state becomes the isRecurrent param of AttachTariff; the
     * selected tariff's flags decide whether it is shown, ticked or locked.
     */
    private CheckBox RecurrentCB = null;
    private ImageView NextIV = null;

    /**
     * RetCode values as they appear in replies; they are compared as strings with the text of the
     * first child of the RetCode element.
     */
    private final String E_RET_OK = "200";
    private final String E_RET_MISSING_PARAM = "201";
    private final String E_RET_ALREADY_ACTIVE = "202";
    private final String E_RET_USER_SUSPENDED = "203";
    private final String E_RET_USER_DELETED_FROM_SERVICE = "204";
    private final String E_RET_USER_CORPORATE_SERVICE = "205";
    private final String E_RET_REDIRECT = "300";
    private final String E_RET_REDIRECT_WO_HE = "301";
    private final String E_RET_GENERAL_ERROR = "500";
    private final String E_RET_USER_PROFILE_ERROR = "501";
    private final String E_RET_CHARGING_CONNECTION_ERROR = "502";
    private final String E_RET_SMS_CONNECTION_ERROR = "503";
    private final String E_RET_INVALID_REQUEST_ERROR = "504";
    private final String E_RET_MT_PROV_ERROR = "505";
    private final String E_RET_MT_ERROR = "506";
    private final String E_RET_ERROR_INSUFFICIENT_CREDIT = "508";
    private final String E_RET_ACTIVATION_ERROR = "509";
    private final String E_RET_UP_TO_DATE_VERSION = "404";
    /**
     * When true, a 200 or 300 Hola reply continues with Hello; the cancel, subscription and
     * SMS-info entry points set it to false, and this class does not set it back to true.
     */
    private boolean mbContinue = true;
    /**
     * Operation the Hola handshake was started for: Hola by default, or SendSMSInfo,
     * CancelSubscription or GetLoginInfo; ExecuteOla and the number-entry screen branch on it.
     */
    private String holaRequestType = "Hola";
    private String m_UserPhoneNumber = null;
    private View WarningView = null;

    private EditText enterUserNumber = null;
    /**
     * When non-null, AddGenericHeaders sends it as an extra MSISDN header.
     */
    private String dummy_phone_number = null;
    /**
     * Base URL for the next service call, from the ContinueWS of a Hola reply and saved as
     * WS_ADDRESS. While it is null, requests use the branding Hola URL and ExecuteClientRequest
     * refuses any command other than Hola. Error screens reset it to null.
     */
    private String sContinuationWS_URL = null;
    /**
     * Sender of the code SMS, taken from SMSSource; passed to readInboxSMS and startPooling on the
     * Intermediate.
     */
    private String sSmsSource = null;
    /**
     * Timeout in whole seconds from TimeOutS; the timer uses it times 1000, so 90 schedules the
     * inbox task after 90000 ms.
     */
    private long iInboxReadTimeOut = 0;
    /**
     * RetCode of the most recent Hola reply; startGetSubscriptionInfo reads it after ExecuteOla
     * returns to choose the follow-up request.
     */
    private String holaResponseValue;
    /**
     * Tariffs keyed by their position in the GetTariffs reply, 0, 1, 2 and so on; rebuilt by
     * ParseTariffResponse, and DisplayHelloScreen reads it to create the radio buttons.
     */
    private HashMap<Integer, Tariffs> TariffReferenceMap = null;
    private View UserMsidnEntryView = null;
    private EditText userMsidnText;
    /**
     * Details of an available update from a SOAP CheckForUpdate reply, written on the checking
     * thread and then read on the UI thread by updateAvailable. The two flags are set to true when
     * the reply says so and are not cleared here.
     */
    boolean mandatoryUpdate = false;
    boolean highPriority = false;
    String latestVersion = "";
    String versionDetails = "";
    String deliveryUrl = "";

    /**
     * ParseLoginResponse posts this to the main activity's UI thread when the disclaimer is
     * enabled, since that parse can run on a worker thread; exceptions from ShowDisclaimer are
     * printed, not rethrown.
     */
    public Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ShowDisclaimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Server and local date patterns come from string resources; serverDateFormat is used by
     * getLocalizedDate to parse times whose T and Z have been replaced by spaces.
     */
    private String serverFormatString;
    private SimpleDateFormat serverDateFormat;
    private String localFormatString;
    private SimpleDateFormat localDateFormat;
    private boolean isDebuggable;
    /**
     * Number typed on the entry screen after normalizePhoneNumber; used as MSISDN when JalsaNoMain
     * has none stored, stored into JalsaNoMain when Hello follows authentication, and cleared by
     * cancelEarlierTimer.
     */
    private String strUserInputMSIDN;

    /**
     * Header pairs collected while no SOAP client exists; generateHeaderForUpdate turns them into
     * a query string and request headers, and cleanUp empties the list.
     */
    private ArrayList<NameValuePair> params;

    /**
     * The context must be an AppCompatActivity, or the cast below throws ClassCastException. The
     * instance registers itself as myInst first, so static callers see it even if a later step
     * fails.
     */
    public SelfRegistration(Context context_application,
                            Messenger service, Messenger messenger,
                            Intermediate intermediate) {

        myInst = SelfRegistration.this;

        m_Intermediate = intermediate;
        m_ApplicationContext = context_application;

        activity = (AppCompatActivity) context_application;
        // Dialogs built from this builder use MyDialogTheme through a theme wrapper around the
        // activity.
        m_Builder = new AlertDialog.Builder(
                new ContextThemeWrapper(m_ApplicationContext, R.style.MyDialogTheme));

        m_Service = service;
        m_Messenger = messenger;

        // Neither format is given a Locale, so both use the default locale at construction time.
        serverFormatString = m_ApplicationContext.getString(R.string.server_date_format);
        serverDateFormat = new SimpleDateFormat(serverFormatString);
        localFormatString = m_ApplicationContext.getString(R.string.local_date_format);
        localDateFormat = new SimpleDateFormat(localFormatString);

        // True when the installed app carries the debuggable flag in its ApplicationInfo.
        isDebuggable = ((context_application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) != 0;

        try {
            PackageInfo info = m_ApplicationContext.getPackageManager()
                    .getPackageInfo(m_ApplicationContext.getPackageName(), 0);
            String packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Starts empty; entries are added only while there is no SOAP client, and cleanUp clears
        // them.
        params = new ArrayList<NameValuePair>();
    }

    /**
     * Adds the IPRS identification headers to the current SOAP client, or to params when there is
     * none. Callers run cleanUp first so headers from an earlier request do not accumulate. The
     * IMSI header is a fixed literal and the IMEI header is empty. The version headers are skipped
     * when the package lookup fails, and the remaining headers are still added.
     */
    private void AddGenericHeaders() {
        // IPRS headers
        TelephonyManager mTelephonyMgr = (TelephonyManager) m_ApplicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        String sphoneCode = "302223022230222";

        String IMEI = "";

        addKeyvaluesToHeader(m_client_registration_session, "IPRS_IMSI", sphoneCode.toString());
        addKeyvaluesToHeader(m_client_registration_session, "IPRS_IMEI", IMEI.toString());
        addKeyvaluesToHeader(m_client_registration_session, "IPRS_OS", "Android");
        addKeyvaluesToHeader(m_client_registration_session, "IPRS_OS_VERSION", Build.VERSION.SDK);

        PackageManager pm = m_ApplicationContext.getPackageManager();
        String appVer = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(m_ApplicationContext.getPackageName(), 0);
            String strClientVersion = packageInfo.versionName;
            // Client version is versionName and versionCode joined by a dot; for example, name 2.1
            // and code 45 give 2.1.45.
            appVer = packageInfo.versionName + "." + packageInfo.versionCode;
            addKeyvaluesToHeader(m_client_registration_session, "IPRS_VERSION", strClientVersion);
            addKeyvaluesToHeader(m_client_registration_session, "IPRS_CLIENT_VERSION", appVer);
            addKeyvaluesToHeader(m_client_registration_session, "IPRS_VERSION_CODE",
                    packageInfo.versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        addKeyvaluesToHeader(m_client_registration_session, "IPRS_DEVICE_NAME",
                android.os.Build.MODEL);

        String countryCode = "";
        // The country code falls back to an empty string when the telephony service or its network
        // country value is missing.
        if ((mTelephonyMgr != null) && (mTelephonyMgr.getNetworkCountryIso() != null)) {
            countryCode = mTelephonyMgr.getNetworkCountryIso();
        }
        addKeyvaluesToHeader(m_client_registration_session, "IPRS_COUNTRY_CODE", countryCode);

        addKeyvaluesToHeader(m_client_registration_session, "IPRS_PHONE_MANUFACTURER",
                Build.MANUFACTURER);

        addKeyvaluesToHeader(m_client_registration_session, "IPRS_LANGUAGE",
                m_ApplicationContext.getResources().getString(R.string.iprs_lang));

        addKeyvaluesToHeader(m_client_registration_session, "IPRS_BRAND",
                BrandingManager.getBranding().getHeaderBrandName());

        if (dummy_phone_number != null) {
            addKeyvaluesToHeader(m_client_registration_session, "X_NOKIA_MSISDN", dummy_phone_number);
        }
    }

    /**
     * Shows a one-button message dialog. It clears the continuation URL first, so the next request
     * starts again from the branding Hola URL. Back or end-call closes it and sets
     * JalsaNoMain.isProvReceiveError.
     */
    private void DisplayErrorMessage(final String message) {

        sContinuationWS_URL = null;

        LayoutInflater layoutInflater = (LayoutInflater) m_ApplicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialoglayout = layoutInflater.inflate(
                R.layout.alert_dialog_single_button, null);

        final TextView cmtv = (TextView) dialoglayout
                .findViewById(R.id.alertDialogDecs);

        cmtv.setText(message);

        Button btn_ok = (Button) dialoglayout.findViewById(R.id.okButton);

        btn_ok.setText(R.string.ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The handler reads m_SRDialog when clicked; by then it holds this dialog, because
                // the field is assigned below before show.
                m_SRDialog.dismiss();

            }
        });

        // Closes the screen that was open before m_SRDialog is replaced, together with any
        // spinner.
        if (m_SRDialog != null) {
            dismissProgressDialog();
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }

        // The inflated layout fills the dialog with zero spacing and no title bar, and outside
        // taps do not close it.
        m_SRDialog = m_Builder.create();
        m_SRDialog.setView(dialoglayout, 0, 0, 0, 0);
        m_SRDialog.setCanceledOnTouchOutside(false);
        m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_SRDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {

                // Back and end-call are consumed so the dialog does not cancel itself; returning
                // false for other keys leaves them to default handling.
                if (arg1 == KeyEvent.KEYCODE_BACK
                        || arg1 == KeyEvent.KEYCODE_ENDCALL) {

                    if (m_SRDialog != null) {
                        dismissProgressDialog();
                        m_SRDialog.dismiss();
                        m_SRDialog.cancel();
                    }

                    JalsaNoMain.isProvReceiveError = true;
                    return true;
                }
                return false;
            }
        });

        m_SRDialog.show();
    }

    /**
     * Builds the tariff screen from mMainDescription and TariffReferenceMap, so both must be
     * filled first. Choosing a radio button sets up the renewal checkbox and Next. Next closes the
     * screen, shows the charging dialog and calls PerformCharge 500 ms later; an exception from it
     * shows the try-later screen.
     */
    private void DisplayHelloScreen() {

        LayoutInflater inflater = LayoutInflater.from(m_ApplicationContext);

        View dialog_layout = inflater.inflate(R.layout.self_login, null);

        // Final copy of the layout so the Next listener can reach this layout's close button.
        final View dialog_layout_copy = dialog_layout;

        final TextView mainDescription = (TextView) dialog_layout
                .findViewById(R.id.Description);

        TariffGroupListRG = (RadioGroup) dialog_layout
                .findViewById(R.id.TariffGroupList);

        RecurrentCB = (CheckBox) dialog_layout.findViewById(R.id.Recurrent);
        TextView cb_labelTermsAndCondition = (TextView) dialog_layout.findViewById(R.id.termsAndCondition);
        String strDesc = JalsaNoApplication.Companion.getAppContext().getString(R.string.disclaimerTitle);
        // The terms label is underlined by wrapping its text in HTML u tags.
        cb_labelTermsAndCondition.setText(Html.fromHtml("<u>" + strDesc + "</u>"));
        cb_labelTermsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For one specific package name the terms open in TermsAndConditionActivity, and
                // otherwise the branding disclaimer URL opens in a viewer. NEW_TASK is set because
                // the application context, not an activity, starts them.
                if (JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")) {
                    Intent intent = new Intent(JalsaNoApplication.Companion.getAppContext(), TermsAndConditionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    JalsaNoApplication.Companion.getAppContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(BrandingManager.getBranding().getDisclaimerURL()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    JalsaNoApplication.Companion.getAppContext().startActivity(intent);
                }
            }
        });

        // The checkbox starts disabled and unticked; the selected tariff's flags set its final
        // state.
        RecurrentCB.setEnabled(false);
        RecurrentCB.setChecked(false);

        NextIV = (ImageButton) dialog_layout.findViewById(R.id.Next);
        // Next stays hidden until a tariff is chosen or the first tariff is selected
        // automatically.
        NextIV.setVisibility(View.INVISIBLE);
        NextIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The spinner is shown and dismissed again while the screen is torn down, and the
                // charging dialog then takes over.
                showProgressDialog(null);

                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }

                dismissProgressDialog();

                showProgressChargingDialog();

                // The Handler is created in the click handler, so PerformCharge runs 500 ms later
                // on that thread. setupTimeout starts the 12 s cancel timer, and any exception
                // closes the charging dialog and shows the try-later screen.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        setupTimeout();
                        try {
                            PerformCharge();
                        } catch (Exception ex) {
                            dismissProgressChargingDialog();
                            DisplayTryLaterScreen();
                        }
                    }
                }, 500);
                // The close button of the detached layout is hidden once charging starts.
                ImageView closevirw = (ImageButton) dialog_layout_copy
                        .findViewById(R.id.Close);
                closevirw.setVisibility(View.INVISIBLE);
            }
        });

        final ImageView CloseIV = (ImageButton) dialog_layout
                .findViewById(R.id.Close);

        CloseIV.setVisibility(View.VISIBLE);
        CloseIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dismissProgressDialog();
                if (m_SRDialog != null) {
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }
            }
        });

        mainDescription.setTextColor(Color.BLACK);
        // Replies carry literal backslash-n pairs, and the regex matches a backslash followed by
        // n; a description sent as Line1\nLine2 shows on two lines.
        mainDescription.setText(mMainDescription.replaceAll("\\\\n", "\n"));

        // Without tariffs the radio group is hidden, and since no selection can happen, Next stays
        // hidden.
        if (TariffReferenceMap.size() > 0) {

            TariffGroupListRG.setVisibility(View.VISIBLE);
            TariffGroupListRG.refreshDrawableState();

            // Buttons are added in HashMap iteration order of the integer keys.
            for (Map.Entry<Integer, Tariffs> entry : TariffReferenceMap
                    .entrySet()) {

                final Tariffs value = entry.getValue();

                RadioButton rb = new RadioButton(m_ApplicationContext);
                rb.setButtonDrawable(R.drawable.radiobuttonselector);
                rb.setTextColor(Color.BLACK);

                // Runs on every check change, including unchecking. The renewal flags apply only
                // when a button becomes checked, while Next is made visible and re-evaluated
                // either way.
                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

                        if (arg1) {
                            boolean bRecurrentEnabled = false;

                            // Flags are text compared case-insensitively with true; a missing flag
                            // counts as false.
                            if (value.AutoRenewable != null) {
                                if (value.AutoRenewable
                                        .equalsIgnoreCase("true")) {
                                    bRecurrentEnabled = true;
                                }
                            }

                            // Mandatory renewal forces the box ticked and locked, no renewal hides
                            // it unticked, and optional renewal shows it ticked but editable. For
                            // example, AutoRenewable true with AutoRenewableMandatory false gives
                            // an enabled, ticked box.
                            if (value.AutoRenewableMandatory != null
                                    && value.AutoRenewableMandatory
                                    .equalsIgnoreCase("true")) {
                                // Mandatory
                                RecurrentCB.setChecked(true);
                                RecurrentCB.setEnabled(false);
                                RecurrentCB.setVisibility(View.VISIBLE);
                            } else if (bRecurrentEnabled == false) {
                                RecurrentCB.setEnabled(false);
                                RecurrentCB.setChecked(false);
                                RecurrentCB.setVisibility(View.GONE);
                            } else {
                                // Both Optional and enabled
                                RecurrentCB.setEnabled(true);
                                RecurrentCB.setChecked(true);
                                RecurrentCB.setVisibility(View.VISIBLE);
                            }
                        }
                        NextIV.setVisibility(View.VISIBLE);

                        boolean bEnabled = true;

                        // Next is disabled when there are several tariffs and none is checked;
                        // with a single tariff it stays enabled.
                        int iButtonID = TariffGroupListRG
                                .getCheckedRadioButtonId();

                        if ((TariffGroupListRG.getChildCount() != 1)
                                && (iButtonID == -1)) {

                            bEnabled = false;
                        }
                        NextIV.setEnabled(bEnabled);
                    }
                });

                // The map key becomes the button id, which lets PerformCharge find the tariff from
                // getCheckedRadioButtonId.
                rb.setId(entry.getKey());
                // A positive price is shown before currency and description, so 9.99 with EUR and
                // Monthly reads 9.99 EUR Monthly, while zero shows just the description. A price
                // that is not numeric makes parseFloat throw NumberFormatException.
                float price = Float.parseFloat(value.Tariff_price);
                if (price > 0) {

                    String str = value.Tariff_price + " " + value.Currency + " "
                            + value.Description;
                    rb.setText(str);
                } else {
                    rb.setText(value.Description);
                }

                TariffGroupListRG.addView(rb);
                // The first button added is checked at once and its renewal flags applied, so a
                // one-tariff list needs no tap before Next.
                if (TariffGroupListRG.getChildCount() == 1) {
                    rb.setChecked(true);
                    NextIV.setVisibility(View.VISIBLE);

                    boolean bRecurrentEnabled = false;

                    if (value.AutoRenewable != null) {
                        if (value.AutoRenewable.equalsIgnoreCase("true")) {
                            bRecurrentEnabled = true;
                        }
                    }

                    if (value.AutoRenewableMandatory != null
                            && value.AutoRenewableMandatory
                            .equalsIgnoreCase("true")) {
                        // Mandatory
                        RecurrentCB.setChecked(true);
                        RecurrentCB.setEnabled(false);
                        RecurrentCB.setVisibility(View.VISIBLE);
                    } else if (bRecurrentEnabled == false) {
                        RecurrentCB.setEnabled(false);
                        RecurrentCB.setChecked(false);
                        RecurrentCB.setVisibility(View.GONE);
                    } else {
                        // Both Optional and enabled
                        RecurrentCB.setEnabled(true);
                        RecurrentCB.setChecked(true);
                        RecurrentCB.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            TariffGroupListRG.setVisibility(View.INVISIBLE);
        }

        // Replaces the previous screen with the tariff screen and closes the spinner before
        // showing it.
        if (m_SRDialog != null) {
            dismissProgressDialog();
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }

        m_SRDialog = m_Builder.create();
        m_SRDialog.setView(dialog_layout, 0, 0, 0, 0);
        m_SRDialog.setCanceledOnTouchOutside(false);
        m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dismissProgressDialog();
        m_SRDialog.show();
    }

    /**
     * Shows the warning layout. OK or back closes it and, 500 ms later, reopens phone-number
     * entry. WarningView is reused while it exists and is set back to null before re-entry, so the
     * next warning inflates a new view.
     */
    private void DisplayInvalidMSIDNErrorMessage(String message) {

        if (WarningView == null) {
            LayoutInflater inflateR = LayoutInflater
                    .from(m_ApplicationContext);
            WarningView = inflateR.inflate(R.layout.warning_layout, null);
        }
        JalsaNoMain.coreonUIEventStaticCall(0, 0);
        Button okWarningButton = (Button) WarningView
                .findViewById(R.id.button_ok_warning);

        okWarningButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }
                // The delay lets the dismissal finish before the entry screen is built;
                // setupTimeout starts a new 12 s cancel timer.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setupTimeout();
                        WarningView = null;
                        getUserMSIDN();
                    }
                }, 500);

            }
        });

        if (m_SRDialog != null) {
            dismissProgressDialog();
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }

        m_SRDialog = m_Builder.create();
        m_SRDialog.setView(WarningView, 0, 0, 0, 0);
        m_SRDialog.setCanceledOnTouchOutside(false);
        m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_SRDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {

                if (arg1 == KeyEvent.KEYCODE_BACK
                        || arg1 == KeyEvent.KEYCODE_ENDCALL) {

                    Log.v(TAG, "Back press ");
                    if (m_SRDialog != null) {
                        dismissProgressDialog();
                        m_SRDialog.dismiss();
                        m_SRDialog.cancel();
                    }
                    // Back behaves like OK: after 500 ms, number entry opens again with a new
                    // warning view next time.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {

                            setupTimeout();
                            WarningView = null;
                            getUserMSIDN();
                        }
                    }, 500);

                    return true;
                }
                return false;
            }
        });

        dismissProgressDialog();
        m_SRDialog.show();

    }

    /**
     * Shows the service-unavailable screen and clears the continuation URL. When branding allows
     * manual login, the text adds a hint and Next opens the login dialog; otherwise Next is
     * hidden. With no context it only logs and returns.
     */
    private void DisplayTryLaterScreen() {
        if (m_ApplicationContext == null) {
            Log.v(TAG, getClass().getSimpleName() + "DisplayTryAgainScreen() context null");
            return;
        }

        Log.v(TAG, getClass().getSimpleName() + "DisplayTryAgainScreen() called");
        sContinuationWS_URL = null;

        LayoutInflater inflater = LayoutInflater.from(m_ApplicationContext);
        View dialog_layout = inflater.inflate(R.layout.sr_error, null);

        TextView DescriptionError = (TextView) dialog_layout
                .findViewById(R.id.DescriptionError);

        // The hint is appended after a period and a line break only when manual login is allowed;
        // otherwise nothing is appended.
        String strDisplayMsg = BrandingManager.getBranding().allowManualLoginOnProvFailed() ? (". \n" + m_ApplicationContext.getString(R.string.press_next_for_manual_login)) : "";
        DescriptionError.setText(m_ApplicationContext.getString(R.string.service_not_available) + strDisplayMsg);

        final ImageView NextIV = (ImageButton) dialog_layout.findViewById(R.id.Next);

        NextIV.setVisibility(BrandingManager.getBranding().allowManualLoginOnProvFailed() ? View.VISIBLE : View.INVISIBLE);
        NextIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissProgressDialog();
                m_SRDialog.dismiss();
                m_SRDialog.cancel();
                if (BrandingManager.getBranding().allowManualLoginOnProvFailed()) {
                    showLogin();
                }
            }
        });

        final ImageView CloseIV = (ImageButton) dialog_layout.findViewById(R.id.Close);
        CloseIV.setVisibility(View.VISIBLE);

        // On one device type, when Next is hidden, focus starts on close and it shows its
        // highlighted image, so key navigation can reach it.
        if (JalsaNoMain.isSonimXp5Device() && NextIV.getVisibility() == View.INVISIBLE) {
            CloseIV.requestFocus();
            CloseIV.setImageResource(R.drawable.close_hov);
        }
        // Switches the close image between highlighted and normal as focus moves.
        CloseIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
                CloseIV.setImageResource(hasFocus ? R.drawable.close_hov : R.drawable.close);
            }
        });
        CloseIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissProgressDialog();
                m_SRDialog.dismiss();
                m_SRDialog.cancel();
            }
        });

        // Dismisses the previous screen and spinner; the second check repeats the dismissal when
        // that dialog is still showing.
        if (m_SRDialog != null) {
            dismissProgressDialog();
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }
        dismissProgressDialog();
        if (m_SRDialog != null && m_SRDialog.isShowing()) {
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }
        m_SRDialog = m_Builder.create();
        m_SRDialog.setView(dialog_layout, 0, 0, 0, 0);
        m_SRDialog.setCanceledOnTouchOutside(false);
        m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An exception from show, for instance when the activity window is gone, is swallowed, so
        // the flow ends without a screen.
        try {
            m_SRDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Sends message code 11 to the bound service with replyTo set to this instance's messenger so
     * the service can answer; a RemoteException is only logged.
     */
    private void DoLogin() {

        // Do the core login here
        Message dialogMsg = Message.obtain(null, 11, 0);

        dialogMsg.replyTo = m_Messenger;

        try {
            m_Service.send(dialogMsg);
        } catch (RemoteException e) {
            Log.e(TAG, getClass().getSimpleName()
                    + " DIALOG_SIGN_IN_ID - RemoteException "
                    + e.getMessage());
        }
    }

    /**
     * Posts BeginAuthentication with an MSISDN and passes a non-empty reply to
     * ParseBeginAuthenticationResponse. When provisioning is bound to cellular and mobile data is
     * down, it shows a retry message instead. An empty reply shows the try-later screen, and a
     * failed request shows it only when showErrorScreen is set.
     */
    private void ExecuteBeginAuthentication(boolean showErrorScreen) {

        String strResp = "";

        cleanUp();

        try {

            // IPRS headers
            AddGenericHeaders();

            // The stored MSISDN wins; when JalsaNoMain holds none, the typed and normalized number
            // is sent.
            m_client_registration_session
                    .AddParam("MSISDN", JalsaNoMain.isEmptyString(JalsaNoMain.getMSIDN()) ? strUserInputMSIDN : JalsaNoMain.getMSIDN());

            // The Intermediate's latest-SMS-time call is made before the request is sent.
            m_Intermediate.getLatestSMSTime();

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, getClass().getSimpleName() + "ExecuteBeginAuthentication()->Exception:" + e.toString());
        }
        // Checked after the params are added, so the prepared client state is kept when the retry
        // message is shown.
        if (BrandingManager.getBranding().isProvisioningBoundToCellular()) {
            if (!isCellularNetworkAvailable()) {
                dismissProgressDialog();
                JalsaNoMain.bShownWifiOnErrorShown = true;
                JalsaNoMain.isAuthenticationProcessStart = false;
                m_Intermediate.showRetryMessage();
                return;
            }
        }

        try {
            // The base is the continuation URL when set, else the branding Hola URL, with
            // /BeginAuthentication appended.
            m_client_registration_session.Execute(
                    (sContinuationWS_URL == null ? BrandingManager.getBranding().getHolaUrl() : sContinuationWS_URL) + "/" + "BeginAuthentication",
                    SRSoapClient.RequestMethod.POST);

            strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration ExecuteAuthentication : "
                    + strResp);

            if (strResp != null && strResp.length() > 0) {

                ParseBeginAuthenticationResponse(strResp);
            } else {

                JalsaNoMain.isAuthenticationProcessStart = false;
                dismissProgressDialog();
                DisplayTryLaterScreen();
            }
        } catch (Exception ex) {

            Log.v(TAG, "Ex URL Hello Err" + ex.getMessage());
            JalsaNoMain.isAuthenticationProcessStart = false;
            // Only this exception path checks showErrorScreen; an empty reply above shows the
            // error screen regardless.
            if (showErrorScreen) {
                dismissProgressDialog();
                DisplayTryLaterScreen();
            }
        }
    }

    /**
     * Posts CancelSubscriptionWOHE with the stored MSISDN and hands a non-empty reply to
     * ParseCancelSubsWOHEResponse; an empty reply leads to nothing further. The cellular check
     * matches the one in ExecuteBeginAuthentication.
     */
    private void ExecuteCancelSubsWOHE(boolean showErrorScreen) {
        String strResp = "";

        cleanUp();
        // IPRS headers
        AddGenericHeaders();

        m_client_registration_session.AddParam("MSISDN", JalsaNoMain.getMSIDN());
        if (BrandingManager.getBranding().isProvisioningBoundToCellular()) {
            if (!isCellularNetworkAvailable()) {
                dismissProgressDialog();
                JalsaNoMain.bShownWifiOnErrorShown = true;
                m_Intermediate.showRetryMessage();
                return;
            }
        }
        try {
            m_client_registration_session.Execute(
                    (sContinuationWS_URL == null ? BrandingManager.getBranding().getHolaUrl() : sContinuationWS_URL) + "/" + "CancelSubscriptionWOHE",
                    SRSoapClient.RequestMethod.POST);
            strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration ExecuteAuthentication : " + strResp);
            if (strResp != null && strResp.length() > 0) {
                ParseCancelSubsWOHEResponse(strResp, showErrorScreen);
            }

        } catch (Exception ex) {

            Log.v(TAG, "Ex URL Hello Err" + ex.getMessage());
            dismissProgressDialog();
            if (showErrorScreen) {
                dismissProgressDialog();
                DisplayTryLaterScreen();
            }
        }
    }

    /**
     * Shared sender for named commands. It creates the client if needed, resets it, adds the
     * generic headers and posts to the base URL plus a slash and the command. When no continuation
     * URL is known, any command other than Hola throws before the request, since only Hola may use
     * the branding Hola URL. Callers read the reply with getResponse afterwards.
     */
    private void ExecuteClientRequest(String command)
            throws Exception {

        if (m_client_registration_session == null) {
            m_client_registration_session = new SRSoapClient();
        }

        cleanUp();

        // IPRS headers
        AddGenericHeaders();

        if ((sContinuationWS_URL == null) && !command.equalsIgnoreCase("Hola")) {
            throw new Exception("Invalid URL!");
        }

        String url = (sContinuationWS_URL == null ? BrandingManager.getBranding().getHolaUrl() : sContinuationWS_URL) + "/" + command;

        m_client_registration_session.Execute(url, SRSoapClient.RequestMethod.POST);
    }

    /**
     * Sends Hello and passes a non-empty reply to ParseHelloResponse. With cellular-bound
     * provisioning and no mobile data it shows a retry message. Exceptions, including the
     * MalformedURLException wrapped by ParseHelloResponse, close the spinner and show try-later
     * when asked.
     */
    private void ExecuteHello(boolean showErrorScreen) {
        String strResp = "";

        if (BrandingManager.getBranding().isProvisioningBoundToCellular()) {
            if (!isCellularNetworkAvailable()) {
                dismissProgressDialog();
                JalsaNoMain.bShownWifiOnErrorShown = true;
                m_Intermediate.showRetryMessage();
                return;
            }
        }

        try {

            ExecuteClientRequest("Hello");

            strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration hello : " + strResp);

            if (strResp.length() > 0) {

                ParseHelloResponse(strResp, showErrorScreen);
            }
        } catch (Exception ex) {

            Log.v(TAG, "Ex URL Hello Err" + ex.getMessage());
            dismissProgressDialog();
            if (showErrorScreen) {
                DisplayTryLaterScreen();
            }
        }

    }

    /**
     * Requests GetTariffs, lower-cases the reply and passes a non-empty one to ShowLegalScreen. A
     * failed request is only logged, and the client's response is read anyway.
     */
    private void ExecuteLegals() {
        String strResp = "";

        try {
            ExecuteClientRequest("GetTariffs");
        } catch (Exception ex) {
            Log.v(TAG, "Self Registration ExecuteLegals error :" + ex.getMessage());
        }

        strResp = m_client_registration_session.getResponse();
        strResp = strResp.toLowerCase();

        Log.w(TAG, "SelfRegistration legals : " + strResp);

        if (strResp.length() > 0) {
            ShowLegalScreen(strResp);
        }
    }

    /**
     * Starts the handshake by sending Hola and dispatches on RetCode, which is also kept in
     * holaResponseValue. For 301 the ContinueWS address is normalized and saved, and the next step
     * depends on holaRequestType. For 200 or 300 ContinueWS is saved and the flow continues with
     * Hello or a cancellation. A 201 shows an error text, and any other code shows the try-later
     * screen when asked.
     */
    private void ExecuteOla(boolean showErrorScreen) {
        String strResp = "";
        try {

            JalsaNoMain.coreonUIEventStaticCall(0, 0);

            setupTimeout();

            // Clearing the continuation lets ExecuteClientRequest use the branding Hola URL, which
            // it allows only for Hola.
            sContinuationWS_URL = null;

            ExecuteClientRequest("Hola");

            strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration ola : " + strResp);
            // A null reply closes the spinner and shows try-later when asked; an empty reply
            // returns without any screen.
            if (strResp == null) {
                dismissProgressDialog();
                if (showErrorScreen) {
                    DisplayTryLaterScreen();
                }
                return;
            }
            if (strResp.length() <= 0) {
                return;
            }

            try {
                DocumentBuilder docBuilder = DocumentBuilderFactory
                        .newInstance().newDocumentBuilder();

                Document doc = docBuilder.parse(new ByteArrayInputStream(
                        strResp.getBytes("UTF-8")));

                NodeList nl = doc
                        .getElementsByTagName("RetCode");
                // RetCode is read as the text of its first child; a missing element or empty text
                // throws and the inner catch shows try-later.
                Node child = nl.item(0).getChildNodes().item(0);
                String retCode = child.getNodeValue();
                holaResponseValue = retCode;
                if (retCode.equals(E_RET_REDIRECT_WO_HE)) {
                    // Keep only the part after the first ':' of the address and prefix it with its http or https scheme

                    Log.v(TAG, "Without HE Flow");
                    sContinuationWS_URL = doc
                            .getElementsByTagName("ContinueWS")
                            .item(0).getChildNodes().item(0).getNodeValue();
                    String[] str1 = sContinuationWS_URL.split(":", 2);
                    String scheme = str1[0].trim().equalsIgnoreCase("https") ? "https:" : "http:";
                    sContinuationWS_URL = scheme + str1[1];

                    // Saved as WS_ADDRESS, which Start uses as the continuation when an
                    // auto-gestion URL is branded; a failed commit is printed and the flow goes
                    // on.
                    try {
                        m_ApplicationContext.getSharedPreferences("PTT_PREFS", 0)
                                .edit().putString("WS_ADDRESS", sContinuationWS_URL)
                                .commit();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                    Log.v(TAG, "Loading URL Hello" + sContinuationWS_URL);

                    String msidn = JalsaNoMain.getMSIDN();

                    // For Hola or SendSMSInfo without a stored number the user is asked for one;
                    // Hola with a number starts BeginAuthentication; CancelSubscription posts the
                    // cancellation. Other combinations, such as GetLoginInfo, end here, and
                    // startGetSubscriptionInfo continues from holaResponseValue.
                    if (holaRequestType.equalsIgnoreCase("Hola") && JalsaNoMain.isEmptyString(msidn)) {
                        getUserMSIDN();
                    } else if (holaRequestType.equalsIgnoreCase("Hola")
                            && !JalsaNoMain.isEmptyString(msidn)) {
                        ExecuteBeginAuthentication(true);
                    } else if (holaRequestType.equalsIgnoreCase("SendSMSInfo")
                            && JalsaNoMain.isEmptyString(msidn)) {
                        getUserMSIDN();
                    } else if (holaRequestType
                            .equalsIgnoreCase("CancelSubscription")) {

                        ExecuteCancelSubsWOHE(true);
                    }

                } else if (retCode.equals(E_RET_OK)

                        || retCode.equals(E_RET_REDIRECT)) {

                    sContinuationWS_URL = doc
                            .getElementsByTagName("ContinueWS")
                            .item(0).getChildNodes().item(0).getNodeValue();

                    try {
                        m_ApplicationContext.getSharedPreferences("PTT_PREFS", 0)
                                .edit().putString("WS_ADDRESS", sContinuationWS_URL)
                                .commit();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                    Log.v(TAG, "Loading URL Hello" + sContinuationWS_URL);

                    // A true mbContinue goes on to Hello; otherwise a CancelSubscription request
                    // posts the cancellation and shows the returned message. A GetLoginInfo
                    // request ends here.
                    if (mbContinue) {
                        ExecuteHello(showErrorScreen);
                    } else if (holaRequestType.equalsIgnoreCase("CancelSubscription")) {
                        String userMsg = cancelSubscription(showErrorScreen);
                        JalsaNoMain.showCancellationStatus(userMsg);
                    }
                } else if (retCode.equals(E_RET_MISSING_PARAM)) {

                    dismissProgressDialog();

                    // When cellular is required but missing, a fixed cellular-required message
                    // replaces the server's Desc text.
                    if (showErrorScreen && BrandingManager.getBranding().isProvisioningBoundToCellular()
                            && !isCellularNetworkAvailable()) {
                        try {
                            ShowErrorMessage(m_ApplicationContext.getResources().getString(R.string.cellular_connection_required));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (showErrorScreen) {

                        String errorString = doc
                                .getElementsByTagName("Desc")
                                .item(0).getChildNodes().item(0)
                                .getNodeValue();

                        try {
                            ShowErrorMessage(errorString);
                        } catch (Exception ex) {
                            Log.v(TAG, "ExecuteOLa" + ex.getMessage());
                        }
                    }
                } else {

                    dismissProgressDialog();
                    if (showErrorScreen) {
                        Log.v(TAG, getClass().getSimpleName() + "DisplayTryAgainScreen() called on OLA fail");
                        DisplayTryLaterScreen();
                    }
                }
            } catch (Exception ex) {
                // Failures while handling the answer end the flow without logging
                dismissProgressDialog();
                if (showErrorScreen) {
                    DisplayTryLaterScreen();
                }
            }
        } catch (Exception ex) {

            Log.v(TAG, "Self Registration Execute Hola error :" + ex.getMessage());
            dismissProgressDialog();
            if (showErrorScreen) {
                DisplayTryLaterScreen();
            }
        }
    }

    /**
     * Requests GetTariffs and parses the reply, which on 200 rebuilds the tariffs and opens the
     * tariff screen. A failed request is only logged and the client's response is still parsed.
     * Parse errors propagate to the caller as declared exceptions.
     */
    private void GetTariffs() throws IOException,
            ParserConfigurationException, SAXException {
        String strResp = "";

        try {
            ExecuteClientRequest("GetTariffs");
        } catch (Exception ex) {
            Log.v(TAG, "Self Registration GetTariffs error :" + ex.getMessage());
        }

        strResp = m_client_registration_session.getResponse();

        Log.w(TAG, "SelfRegistration tarrifs : " + strResp);

        ParseTariffResponse(strResp);
    }

    /**
     * Handles the AuthenticationCode reply. On 200 or 300, a ContinueWS of Hello stores the typed
     * number as MSISDN and runs Hello on a new looper thread, and CancelSubscription cancels
     * instead. A 500 drops the client and shows the SMS-authentication failure. Any other code
     * shows service-unavailable with the code, such as text (504). Parsing errors are rethrown
     * unchecked.
     */
    private void ParseAuthenticationResponse(String strResponse, boolean showErrorScreen) {
        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(
                    strResponse.getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if (strRetCode.equalsIgnoreCase(E_RET_OK)
                    || strRetCode.equalsIgnoreCase(E_RET_REDIRECT)) {

                mMainDescription = doc
                        .getElementsByTagName(
                                "Desc").item(0)
                        .getChildNodes().item(0).getNodeValue();
                String str = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                Log.v(TAG, "Loading URL Hello" + str);
                if ((str != null) && (str.equalsIgnoreCase("Hello"))) {

                    JalsaNoMain.setMSIDN(strUserInputMSIDN);

                    // The new thread prepares a Looper so ExecuteHello can create Handlers and
                    // timers while it blocks; Looper.loop then keeps the thread running.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Looper.prepare();
                            ExecuteHello(true);
                            Looper.loop();
                        }
                    }).start();

                } else if ((str != null)
                        && (str.equalsIgnoreCase("CancelSubscription"))) {
                    String userMsg = cancelSubscription(showErrorScreen);
                    JalsaNoMain.showCancellationStatus(userMsg);
                }

            } else if (strRetCode.equalsIgnoreCase(E_RET_GENERAL_ERROR)) {

                dismissProgressDialog();
                // Nulling the client makes the next sender create a new one.
                m_client_registration_session = null;
                dismissProgressDialog();
                String errorMessage = m_ApplicationContext
                        .getResources().getString(
                                R.string.msg_sms_authentication_failed);

                DisplayErrorMessage(errorMessage);

            } else {

                // If any other response code is returned the show the error
                // description along with the error code.

                dismissProgressDialog();
                String errorMessage = m_ApplicationContext
                        .getResources().getString(
                                R.string.service_not_available)
                        + " ("
                        + strRetCode + ")";

                DisplayErrorMessage(errorMessage);
            }

        } catch (Exception ex) {

            throw new RuntimeException(ex);
        }
    }

    /**
     * Handles BeginAuthentication. On 200 or 300 it starts the inbox timer from TimeOutS and gets
     * the code either from the user, when autosmsprovisioning is off, or from the inbox by
     * SMSSource, with polling as fallback. A found code is sent by ExecuteAuthentication on a
     * looper thread after the timer is cancelled. Other codes clear the authentication flag and
     * report an error. Parse failures clear the flag and are rethrown unchecked.
     */
    private void ParseBeginAuthenticationResponse(String strResponse) {
        try {
            String inboxTextMOU = "";
            SharedPreferences mPrefs = m_ApplicationContext.getSharedPreferences("PTT_PREFS", 0);
            // Auto-read defaults to on, except when isBB10 is true.
            final boolean autoRead = mPrefs.getBoolean("autosmsprovisioning", !JalsaNoMain.isBB10());

            DocumentBuilder docBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(
                    strResponse.getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if (strRetCode.equalsIgnoreCase(E_RET_OK)
                    || strRetCode.equalsIgnoreCase(E_RET_REDIRECT)) {

                mMainDescription = doc
                        .getElementsByTagName(
                                "Desc").item(0)
                        .getChildNodes().item(0).getNodeValue();
                String str = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                Log.v(TAG, "+Next Flow" + str);

                String strTimeOut = doc
                        .getElementsByTagName("TimeOutS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                // TimeOutS must be a whole number; a value such as 1.5 or an empty text throws,
                // which clears the authentication flag and is rethrown.
                iInboxReadTimeOut = Long.parseLong(strTimeOut);
                Log.v(TAG, " iInboxReadTimeOut" + iInboxReadTimeOut);

                // The task receives this instance and the auto-read flag; for TimeOutS 90 it is
                // scheduled 90000 ms ahead.
                tInboxReadTimer = new Timer();
                tInboxReadTimer.schedule(new InboxReadTask(this, autoRead),
                        iInboxReadTimeOut * 1000);
                JalsaNoMain.isSMSCodeBackPress = false;
                JalsaNoMain.isProvReceiveError = false;
                sSmsSource = doc
                        .getElementsByTagName("SMSSource")
                        .item(0).getChildNodes().item(0).getNodeValue();

                System.out.println(sSmsSource);
                if (!autoRead) {
                    JalsaNoMain.isAuthenticationScreenOpen = true;
                    getSMScode();
                } else {
                    // An empty inbox result hands the wait to startPooling, and a non-empty one is
                    // sent as the code at once.
                    inboxTextMOU = m_Intermediate.readInboxSMS(sSmsSource);

                    if (JalsaNoMain.isEmptyString(inboxTextMOU)) {
                        m_Intermediate.startPooling(sSmsSource);
                    } else {

                        // The timer is cancelled and dropped so InboxReadTask does not run after a
                        // code was found.
                        if (tInboxReadTimer != null) {
                            tInboxReadTimer.cancel();
                            tInboxReadTimer = null;
                        }

                        JalsaNoMain.isAuthenticationProcessStart = false;

                        System.out.println(inboxTextMOU);

                        final String inboxText = inboxTextMOU;
                        // Codes read from the inbox are sent with error screens off and with the
                        // prefix rule of ExecuteAuthentication on.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                Looper.prepare();
                                ExecuteAuthentication(false, inboxText, true);
                                Looper.loop();

                            }
                        }).start();
                    }
                }
            } else if (strRetCode.equalsIgnoreCase(E_RET_GENERAL_ERROR)) {

                dismissProgressDialog();
                JalsaNoMain.isAuthenticationProcessStart = false;
                m_client_registration_session = null;

                // Message code 8 with a string resource id in arg1 is sent to m_Messenger; the
                // other error paths in this class report their texts the same way.
                Message dialogMsg = Message.obtain(null, 8, 0);

                dialogMsg.replyTo = m_Service;
                dialogMsg.arg1 = R.string.web_service_error;

                try {
                    m_Messenger.send(dialogMsg);
                } catch (RemoteException e) {
                    Log.e(TAG, getClass().getSimpleName()
                            + " DIALOG_SIGN_IN_ID - RemoteException "
                            + e.getMessage());
                }

            } else if (strRetCode.equalsIgnoreCase(E_RET_MISSING_PARAM)) {

                dismissProgressDialog();
                JalsaNoMain.isAuthenticationProcessStart = false;
                String errorMessage = m_ApplicationContext
                        .getResources().getString(
                                R.string.invalid_msisdn);

                DisplayErrorMessage(errorMessage);

            } else if (strRetCode.equalsIgnoreCase(E_RET_USER_CORPORATE_SERVICE)) {
                dismissProgressDialog();
                JalsaNoMain.isAuthenticationProcessStart = false;
                String errorMessage = m_ApplicationContext
                        .getResources().getString(
                                R.string.msg_phone_number_not_provisioned);
                DisplayErrorMessage(errorMessage);
            } else {

                // If any other response code is returned the show the error
                // description along with the error code.

                dismissProgressDialog();
                JalsaNoMain.isAuthenticationProcessStart = false;
                String errorMessage = m_ApplicationContext
                        .getResources().getString(
                                R.string.service_not_available)
                        + " ("
                        + strRetCode + ")";

                DisplayErrorMessage(errorMessage);
            }

        } catch (Exception ex) {
            JalsaNoMain.isAuthenticationProcessStart = false;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Handles CancelSubscriptionWOHE. On 200 or 300, a ContinueWS of BeginAuthentication starts
     * authentication, and CancelSubscription posts the cancellation and shows the returned
     * message. A 500 drops the client and reports web_service_error. Other codes show
     * service-unavailable with the code. Parse errors are rethrown unchecked.
     */
    private void ParseCancelSubsWOHEResponse(String strResponse,
                                             boolean showErrorScreen) {
        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(
                    strResponse.getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if (strRetCode.equalsIgnoreCase(E_RET_OK)
                    || strRetCode.equalsIgnoreCase(E_RET_REDIRECT)) {

                mMainDescription = doc
                        .getElementsByTagName(
                                "Desc").item(0)
                        .getChildNodes().item(0).getNodeValue();
                String str = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                Log.v(TAG, "Loading URL Hello" + str);

                if ((str != null)
                        && (str.equalsIgnoreCase("BeginAuthentication"))) {

                    ExecuteBeginAuthentication(true);

                } else if ((str != null)
                        && (str.equalsIgnoreCase("CancelSubscription"))) {

                    String userMsg = cancelSubscription(showErrorScreen);
                    JalsaNoMain.showCancellationStatus(userMsg);
                }

            } else if (strRetCode.equalsIgnoreCase(E_RET_GENERAL_ERROR)) {

                dismissProgressDialog();
                m_client_registration_session = null;

                Message dialogMsg = Message.obtain(null, 8, 0);

                dialogMsg.replyTo = m_Service;
                dialogMsg.arg1 = R.string.web_service_error;

                try {
                    m_Messenger.send(dialogMsg);
                } catch (RemoteException e) {
                    Log.e(TAG, getClass().getSimpleName()
                            + " DIALOG_SIGN_IN_ID - RemoteException "
                            + e.getMessage());
                }

            } else {

                // If any other response code is returned the show the error
                // description along with the error code.

                dismissProgressDialog();
                String errorMessage = m_ApplicationContext
                        .getResources().getString(
                                R.string.service_not_available)
                        + " ("
                        + strRetCode + ")";

                DisplayErrorMessage(errorMessage);
            }

        } catch (Exception ex) {

            throw new RuntimeException(ex);
        }
    }

    /**
     * Handles AttachTariff. On 200 or 300, a ContinueWS of hello re-runs Hello without error
     * screens, and getlogininfo fetches the credentials. A 205 with getTariffs reloads the
     * tariffs. A 500 reports web_service_error, and other codes show service-unavailable with the
     * code. Parse errors become a RuntimeException, which PerformCharge turns into the
     * provisioning error.
     */
    private void ParseChargeResponse(String strResponse) {
        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(
                    strResponse.getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if (strRetCode.equalsIgnoreCase(E_RET_OK)
                    || strRetCode.equalsIgnoreCase(E_RET_REDIRECT)) {

                mMainDescription = doc
                        .getElementsByTagName(
                                "Desc").item(0)
                        .getChildNodes().item(0).getNodeValue();
                String str = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                Log.v(TAG, "Loading URL Hello" + str);
                // ContinueWS is compared case-insensitively, so Hello and hello both match.
                if (str.equalsIgnoreCase("hello")) {

                    ExecuteHello(false);
                } else if (str.equalsIgnoreCase("getlogininfo")) {
                    executeGetLoginInfo(true);

                }
            } else if (strRetCode.equalsIgnoreCase(E_RET_USER_CORPORATE_SERVICE)) {

                String continueWS = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                if ((continueWS != null)
                        && continueWS.equalsIgnoreCase("getTariffs")) {

                    try {
                        GetTariffs();
                    } catch (Exception ex) {
                        dismissProgressDialog();
                        DisplayTryLaterScreen();
                        return;
                    }
                }

            } else if (strRetCode.equalsIgnoreCase(E_RET_GENERAL_ERROR)) {

                dismissProgressDialog();
                m_client_registration_session = null;

                Message dialogMsg = Message.obtain(null, 8, 0);

                dialogMsg.replyTo = m_Service;
                dialogMsg.arg1 = R.string.web_service_error;

                try {
                    m_Messenger.send(dialogMsg);
                } catch (RemoteException e) {
                    Log.e(TAG, getClass().getSimpleName()
                            + " DIALOG_SIGN_IN_ID - RemoteException "
                            + e.getMessage());
                }

            } else {

                // If any other response code is returned the show the error
                // description along with the error code.

                dismissProgressDialog();
                String errorMessage = m_ApplicationContext
                        .getResources().getString(
                                R.string.service_not_available)
                        + " ("
                        + strRetCode + ")";

                DisplayErrorMessage(errorMessage);
            }

        } catch (Exception ex) {

            throw new RuntimeException(ex);
        }
    }

    /**
     * Dispatches the Hello reply. A 201 shows Desc or a cellular-required text, and 200 with
     * getTariffs loads tariffs. A 202 fetches login info or reloads tariffs and shows the tariff
     * screen, while 203 reloads tariffs and then shows try-later. A 506 with one exact Desc, or
     * any unlisted code, builds a restart or manual-login dialog. Every failure is wrapped as
     * MalformedURLException, which ExecuteHello catches.
     */
    private void ParseHelloResponse(String strResponse,
                                    boolean showErrorScreen) throws MalformedURLException {
        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(
                    strResponse.getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();
            if (strRetCode.equalsIgnoreCase(E_RET_MISSING_PARAM)) {

                dismissProgressDialog();

                if (showErrorScreen && BrandingManager.getBranding().isProvisioningBoundToCellular()
                        && !isCellularNetworkAvailable()) {
                    try {
                        ShowErrorMessage(m_ApplicationContext.getResources().getString(R.string.cellular_connection_required));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (showErrorScreen) {

                    String errorString = doc
                            .getElementsByTagName(
                                    "Desc")
                            .item(0).getChildNodes().item(0)
                            .getNodeValue();

                    try {
                        ShowErrorMessage(errorString);
                    } catch (Exception ex) {
                        Log.v(TAG, "ExecuteOLa" + ex.getMessage());
                    }
                }

            } else if (strRetCode.equalsIgnoreCase(E_RET_OK)) {

                String continueWS = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                if ((continueWS != null)
                        && continueWS.equalsIgnoreCase("getTariffs")) {
                    GetTariffs();
                }

            } else if (strRetCode.equalsIgnoreCase(E_RET_ALREADY_ACTIVE)) {

                String continueWS = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                if (continueWS != null && continueWS.equalsIgnoreCase("getlogininfo")) {
                    // Returning here keeps the tariff screen below from being built during the
                    // login-info flow.
                    executeGetLoginInfo(showErrorScreen);
                    return;
                } else if ((continueWS != null)
                        && continueWS.equalsIgnoreCase("getTariffs")) {
                    GetTariffs();
                }

                dismissProgressDialog();

                // The tariff screen is built from whatever TariffReferenceMap and mMainDescription
                // hold at this point.
                DisplayHelloScreen();

            } else if (strRetCode
                    .equalsIgnoreCase(E_RET_USER_SUSPENDED)) {

                String continueWS = doc
                        .getElementsByTagName("ContinueWS")
                        .item(0).getChildNodes().item(0).getNodeValue();

                // A failed GetTariffs closes the spinner, shows try-later when asked and returns;
                // otherwise try-later follows below.
                if ((continueWS != null)
                        && continueWS.equalsIgnoreCase("getTariffs")) {

                    try {
                        GetTariffs();
                    } catch (Exception ex) {
                        dismissProgressDialog();
                        if (showErrorScreen) {
                            DisplayTryLaterScreen();
                        }
                        return;
                    }

                } else {

                    dismissProgressDialog();
                }

                if (showErrorScreen) {
                    DisplayTryLaterScreen();
                }

            } else if (strRetCode.equalsIgnoreCase(E_RET_MT_ERROR)) {

                String errorString = doc
                        .getElementsByTagName("Desc")
                        .item(0).getChildNodes().item(0).getNodeValue();
                // Only the exact disabled-subscription text leads to a dialog; any other 506 text
                // returns here.
                if (!errorString.equals("Subscription disabled - contact Customer Support.")) {
                    return;
                }
                final String msg = m_ApplicationContext.getString(R.string.account_not_found_message);
                final String title = m_ApplicationContext.getString(R.string.account_not_found);
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissProgressDialog();
                        dialog.cancel();
                        // Yes restarts the whole provisioning flow from Start.
                        Start();
                    }
                };

                DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissProgressDialog();
                        dialog.cancel();
                        if (BrandingManager.getBranding().allowManualLoginOnProvFailed()) {
                            showLogin();
                        }
                    }
                };
                // The listeners are built first, but the dialog is prepared only when error
                // screens are allowed.
                if (!showErrorScreen) return;
                prepareToShowLoginDialog(msg, title, positiveButtonListener, negativeButtonListener);

            } else {

                dismissProgressDialog();
                final String msg = m_ApplicationContext.getString(R.string.account_not_found_message);
                final String title = m_ApplicationContext.getString(R.string.account_not_found);
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissProgressDialog();
                        dialog.cancel();
                        // The positive answer opens manual login when branding allows it and
                        // restarts provisioning otherwise.
                        if (BrandingManager.getBranding().allowManualLoginOnProvFailed()) {
                            showLogin();
                        } else {
                            Start();
                        }
                    }
                };

                DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissProgressDialog();
                        dialog.cancel();
                        if (BrandingManager.getBranding().allowManualLoginOnProvFailed()) {
                            showLogin();
                        }
                    }
                };
                if (!showErrorScreen) return;
                prepareToShowLoginDialog(msg, title, positiveButtonListener, negativeButtonListener);
            }
        } catch (Exception ex) {
            throw new MalformedURLException(ex.getMessage());
        }
    }

    /**
     * Builds a yes/no dialog with the message as its body and stores it in m_SRDialog without
     * showing it; outside taps do not close it.
     */
    private void prepareToShowLoginDialog(String msg, String title, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        TextView textView = new TextView(m_ApplicationContext);
        textView.setText(msg);
        m_Builder.setTitle(title)
                .setView(textView)
                .setPositiveButton(android.R.string.yes, positiveButtonListener)
                .setNegativeButton(android.R.string.no, negativeButtonListener);
        AlertDialog v = m_Builder.create();
        v.setCanceledOnTouchOutside(false);
        m_SRDialog = v;
    }

    /**
     * Parses GetLoginInfo. On 200 or 202 it fills UserLoginInfo from LoginInformation and its
     * subscription fields from SubscriptionInformation. It then stores the credentials and shows
     * the tariff screen, or, with the disclaimer enabled, posts the disclaimer so that storing
     * waits for acceptance. Other codes and parse failures show try-later when asked.
     */
    private void ParseLoginResponse(String strResponse, boolean showErrorScreen) {

        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(
                    strResponse.getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if (strRetCode.equalsIgnoreCase(E_RET_OK)
                    || strRetCode.equalsIgnoreCase(E_RET_ALREADY_ACTIVE)) {

                mMainDescription = doc
                        .getElementsByTagName(
                                "Desc").item(0)
                        .getChildNodes().item(0).getNodeValue();

                NodeList nodeLst = doc
                        .getElementsByTagName("LoginInformation");

                if (nodeLst != null) {
                    try {
                        for (int i = 0; i < nodeLst.getLength(); i++) {
                            // A new LoginInfo is created per LoginInformation element, so with
                            // several elements the last one wins.
                            UserLoginInfo = new LoginInfo();
                            NodeList nNode;
                            nNode = nodeLst.item(i).getChildNodes();
                            for (int j = 0; j < nNode.getLength(); j++) {
                                Node node = nNode.item(j);

                                String nName = node.getNodeName();

                                // Element names match ignoring case, and each value is the text of
                                // its first child; an empty element throws, and the outer catch
                                // shows try-later.
                                if (nName.equalsIgnoreCase("Username")) {
                                    UserLoginInfo.Username = node
                                            .getFirstChild().getNodeValue();
                                } else if (nName
                                        .equalsIgnoreCase("Password")) {
                                    UserLoginInfo.Password = node
                                            .getFirstChild().getNodeValue();
                                } else if (nName
                                        .equalsIgnoreCase("ServerIP")) {
                                    UserLoginInfo.ServerIP = node
                                            .getFirstChild().getNodeValue();
                                } else if (nName
                                        .equalsIgnoreCase("SecondaryServerIP")) {
                                    UserLoginInfo.SecServerIP = node.getFirstChild()
                                            .getNodeValue();
                                } else if (nName
                                        .equalsIgnoreCase("NAT")) {
                                    UserLoginInfo.NAT = node.getFirstChild()
                                            .getNodeValue();
                                }
                            }
                        }
                        // Without a disclaimer, the part of the username before the first @
                        // becomes the MSISDN, so 5550100@domain gives 5550100.
                        if (!BrandingManager.getBranding().enableDisclaimer()) {
                            String userName = UserLoginInfo.Username;
                            if (userName != null) {
                                String[] str = userName.split("@");
                                System.out.println(str[0]);
                                JalsaNoMain.setMSIDN(str[0]);
                            }
                        }
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                } else {

                    if (showErrorScreen) {
                        dismissProgressDialog();
                        DisplayTryLaterScreen();
                    }
                }

                nodeLst = doc.getElementsByTagName("SubscriptionInformation");
                if (nodeLst != null) {

                    try {
                        for (int i = 0; i < nodeLst.getLength(); i++) {
                            NodeList nNode;
                            nNode = nodeLst.item(i).getChildNodes();
                            for (int j = 0; j < nNode.getLength(); j++) {
                                Node node = nNode.item(j);
                                String nName = node.getNodeName();
                                if (nName
                                        .equalsIgnoreCase("CommenceTime")) {
                                    // T and Z become spaces before parsing, so a value shaped date
                                    // T time Z becomes date, space, time and a trailing space for
                                    // the server format.
                                    UserLoginInfo.CommenceTime = getLocalizedDate(node
                                            .getFirstChild().getNodeValue()
                                            .replaceAll("T", " ")
                                            .replaceAll("Z", " "));
                                } else if (nName
                                        .equalsIgnoreCase("EndTime")) {
                                    UserLoginInfo.EndTime = getLocalizedDate(node
                                            .getFirstChild().getNodeValue()
                                            .replaceAll("T", " ")
                                            .replaceAll("Z", " "));
                                } else if (nName
                                        .equalsIgnoreCase("AutoRenewal")) {
                                    // AutoRenewal is parsed as a date without the T and Z
                                    // replacement, and text that does not parse is stored as an
                                    // empty string.
                                    UserLoginInfo.AutoRenewal = getLocalizedDate(node.getFirstChild().getNodeValue());
                                } else if (nName
                                        .equalsIgnoreCase("Msg")) {
                                    UserLoginInfo.Msg = node.getFirstChild()
                                            .getNodeValue();

                                } else if (nName.equalsIgnoreCase("CancellationTime")) {
                                    UserLoginInfo.CancellationTime = getLocalizedDate(node.getFirstChild().getNodeValue()
                                            .replaceAll("T", " ").replaceAll("Z", " "));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Incomplete subscription details are ignored
                    }
                }
                try {
                    dismissProgressDialog();
                    if (!BrandingManager.getBranding().enableDisclaimer()) {
                        StoreLoginInformations();
                    }
                    if (m_SRDialog != null) {
                        m_SRDialog.dismiss();
                        m_SRDialog.cancel();
                    }
                    // The disclaimer runs on the activity's UI thread; without an activity
                    // instance nothing is shown and nothing is stored.
                    if (BrandingManager.getBranding().enableDisclaimer() && JalsaNoMain.getInstance() != null) {
                        JalsaNoMain.getInstance().runOnUiThread(showDialogRunnable);
                    }
                    if (!BrandingManager.getBranding().enableDisclaimer()) {
                        DisplayHelloScreen();
                    }

                } catch (Exception ex) {
                    Log.v(TAG, getClass().getSimpleName() + " PROVISIONING Exception " + ex.getMessage());
                }

            } else if (showErrorScreen) {
                DisplayTryLaterScreen();
            }
        } catch (Exception ex) {
            dismissProgressDialog();
            if (showErrorScreen) {
                DisplayTryLaterScreen();
            }
        }
    }

    /**
     * On 200 or 202 it returns a LoginInfo with empty credential fields and the subscription
     * fields of the reply, after closing the spinner and dialog. A 203 or any other code shows
     * try-later when asked and returns null, and a parse failure also returns null.
     */
    private LoginInfo ParseSubscriptionResponse(String strResponse, boolean showErrorScreen) {
        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(
                    strResponse.getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if (strRetCode.equalsIgnoreCase(E_RET_OK)
                    || strRetCode.equalsIgnoreCase(E_RET_ALREADY_ACTIVE)) {

                mMainDescription = doc
                        .getElementsByTagName(
                                "Desc").item(0)
                        .getChildNodes().item(0).getNodeValue();

                LoginInfo info = new LoginInfo();

                info.Username = "";
                info.Password = "";
                info.ServerIP = "";
                info.SecServerIP = "";
                info.NAT = "";

                NodeList nodeLst = doc
                        .getElementsByTagName("SubscriptionInformation");

                if (nodeLst != null) {

                    for (int i = 0; i < nodeLst.getLength(); i++) {
                        NodeList nNode;
                        nNode = nodeLst.item(i).getChildNodes();
                        for (int j = 0; j < nNode.getLength(); j++) {
                            Node node = nNode.item(j);
                            String nName = node.getNodeName();

                            if (nName.equalsIgnoreCase("CommenceTime")) {
                                info.CommenceTime = getLocalizedDate(node.getFirstChild().getNodeValue()
                                        .replaceAll("T", " ").replaceAll("Z", " "));
                            } else if (nName.equalsIgnoreCase("EndTime")) {
                                info.EndTime = getLocalizedDate(node.getFirstChild().getNodeValue()
                                        .replaceAll("T", " ").replaceAll("Z", " "));
                            } else if (nName.equalsIgnoreCase("AutoRenewal")) {
                                info.AutoRenewal = getLocalizedDate(node.getFirstChild().getNodeValue());
                            } else if (nName.equalsIgnoreCase("Msg")) {
                                info.Msg = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("CancellationTime")) {
                                info.CancellationTime = getLocalizedDate(node.getFirstChild().getNodeValue()
                                        .replaceAll("T", " ").replaceAll("Z", " "));
                            }
                        }
                    }
                }
                try {
                    dismissProgressDialog();
                    if (m_SRDialog != null) {
                        m_SRDialog.dismiss();
                        m_SRDialog.cancel();
                    }
                    return info;
                } catch (Exception ex) {
                    Log.v(TAG, getClass().getSimpleName() + " PROVISIONING Exception " + ex.getMessage());
                }

            } else if (strRetCode
                    .equalsIgnoreCase(E_RET_USER_SUSPENDED)) {

                if (showErrorScreen) {
                    dismissProgressDialog();
                    DisplayTryLaterScreen();
                }

            } else {

                if (showErrorScreen) {
                    DisplayTryLaterScreen();
                }

            }

        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Reads RetCode and Desc, storing Desc in mMainDescription whatever the code. On 200 it
     * rebuilds TariffReferenceMap from the Tariff elements and shows the tariff screen. Any other
     * code changes nothing further.
     */
    private void ParseTariffResponse(String strResponse)
            throws IOException, ParserConfigurationException, SAXException {

        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder();

        Document doc = docBuilder.parse(new ByteArrayInputStream(strResponse
                .getBytes("UTF-8")));

        String strRetCode = doc
                .getElementsByTagName("RetCode").item(0)
                .getChildNodes().item(0).getNodeValue();

        mMainDescription = doc.getElementsByTagName("Desc")
                .item(0).getChildNodes().item(0).getNodeValue();

        if (strRetCode.equalsIgnoreCase(E_RET_OK)) {

            doc.getElementsByTagName("ContinueWS");

            NodeList nodeLst = doc.getElementsByTagName("Tariff");

            if (nodeLst != null) {
                TariffReferenceMap = null;

                try {
                    // The map is replaced as a whole, so tariffs from an earlier reply do not
                    // remain.
                    TariffReferenceMap = new HashMap<Integer, Tariffs>();
                    for (int i = 0; i < nodeLst.getLength(); i++) {
                        Tariffs t = new Tariffs();

                        NodeList nNode;
                        nNode = nodeLst.item(i).getChildNodes();
                        for (int j = 0; j < nNode.getLength(); j++) {
                            Node node = nNode.item(j);
                            String nName = node.getNodeName();

                            if (nName.equalsIgnoreCase("tariffreference")) {
                                t.TariffReference = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("tariffid")) {
                                t.TariffID = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("description")) {
                                t.Description = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("NumberOfDays")) {
                                t.NumberOfDays = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("Tariff_price")) {
                                t.Tariff_price = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("currency")) {
                                t.Currency = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("AutoRenewable")) {
                                t.AutoRenewable = node.getFirstChild().getNodeValue();
                            } else if (nName.equalsIgnoreCase("AutoRenewableMandatory"))
                                t.AutoRenewableMandatory = node.getFirstChild().getNodeValue();
                        }
                        // The key is the element's position, so the second Tariff element,
                        // whatever its reference, gets key 1.
                        TariffReferenceMap.put(i, t);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

                DisplayHelloScreen();
            }

        }

    }

    /**
     * Posts AttachTariff with the checked tariff's TariffReference and the isRecurrent flag. With
     * nothing checked it returns without a request. A missing radio group, or a checked id without
     * a tariff, throws RuntimeException, which the Next handler turns into the try-later screen.
     * Request failures show provisioning_error, and the reply goes to ParseChargeResponse once the
     * charging dialog is closed.
     */
    private void PerformCharge() {
        if (TariffGroupListRG != null) {

            if (TariffGroupListRG.getCheckedRadioButtonId() != -1) {

                Tariffs t = TariffReferenceMap.get(TariffGroupListRG
                        .getCheckedRadioButtonId());

                if (t != null) {

                    cleanUp();

                    // IPRS headers
                    AddGenericHeaders();

                    m_client_registration_session.AddParam(
                            "TariffReferenceID", t.TariffReference);
                    // isRecurrent is sent as the text true or false, taken from the checkbox at
                    // call time.
                    m_client_registration_session.AddParam(
                            "isRecurrent", RecurrentCB.isChecked() ? "true"
                                    : "false");

                    try {
                        m_client_registration_session.Execute(
                                (sContinuationWS_URL == null ? BrandingManager.getBranding().getHolaUrl()
                                        : sContinuationWS_URL) + "/"
                                        + "AttachTariff",
                                SRSoapClient.RequestMethod.POST);
                    } catch (Exception ex) {

                        ex.printStackTrace();
                        dismissProgressDialog();
                        String errorMessage = m_ApplicationContext
                                .getResources().getString(
                                        R.string.provisioning_error);

                        DisplayErrorMessage(errorMessage);
                        return;
                    }

                    String strResp = m_client_registration_session
                            .getResponse();

                    try {
                        dismissProgressChargingDialog();
                        ParseChargeResponse(strResp);
                    } catch (Exception ex) {
                        dismissProgressDialog();
                        String errorMessage = m_ApplicationContext
                                .getResources().getString(
                                        R.string.provisioning_error);

                        DisplayErrorMessage(errorMessage);
                        return;
                    }
                } else {
                    throw new RuntimeException("Invalid tariff");
                }
            }

        } else {
            throw new RuntimeException("Invalid tariff group list");
        }
    }

    /**
     * Shows the terms screen, where Next works only while the accept box is ticked. The content
     * depends on branding: an empty disclaimer URL loads a bundled HTML page chosen by language,
     * one package loads a fixed bundled page, and otherwise a text cites the URL. On Next with the
     * disclaimer enabled, the username before @ becomes the MSISDN and the credentials are stored.
     * With it disabled, tariffs are fetched and shown instead.
     */
    private void ShowDisclaimer() {
        Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() called");

        LayoutInflater inflater;
        inflater = LayoutInflater.from(m_ApplicationContext);
        View dialog_layout = inflater.inflate(R.layout.disclaimerlayout, null);

        final WebView disclaimerContent = (WebView) dialog_layout.findViewById(R.id.Disclaimer);
        final TextView disclaimerContent1 = (TextView) dialog_layout.findViewById(R.id.tv_disclaimer);
        final CheckBox disclaimerAccept = (CheckBox) dialog_layout.findViewById(R.id.Acceptlegals);

        JalsaNoMain.coreonUIEventStaticCall(0, 0);
        final ImageView NextIV = (ImageButton) dialog_layout.findViewById(R.id.Next);

        NextIV.setVisibility(View.VISIBLE);
        boolean bEnabled = disclaimerAccept.isChecked();
        final View currentView = dialog_layout;

        // Drawables encode focus and check state together: unfocused uses checkboxunchecked when
        // ticked and checkboxuncleared when not, while focused uses checkboxchecked or
        // checkboxcleared.
        if (!disclaimerAccept.isFocused())
            disclaimerAccept.setButtonDrawable(disclaimerAccept.isChecked() ? R.drawable.checkboxunchecked : R.drawable.checkboxuncleared);
        disclaimerAccept.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean checked = disclaimerAccept.isChecked();
                if (hasFocus)
                    disclaimerAccept.setButtonDrawable(checked ? R.drawable.checkboxchecked : R.drawable.checkboxcleared);
                else
                    disclaimerAccept.setButtonDrawable(checked ? R.drawable.checkboxunchecked : R.drawable.checkboxuncleared);

            }
        });

        // Next starts disabled and unfocusable unless the box is already ticked, so the user has
        // to accept first.
        NextIV.setEnabled(bEnabled);
        NextIV.setFocusable(bEnabled);

        NextIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
                // Without a tick, Next keeps its disabled image whatever its focus state.
                if (disclaimerAccept.isChecked())
                    NextIV.setImageResource(hasFocus ? R.drawable.next_hov : R.drawable.next);
                else
                    NextIV.setImageResource(R.drawable.next_disabled);
            }
        });

        NextIV.setImageResource(disclaimerAccept.isChecked() ? R.drawable.next : R.drawable.next_disabled);

        NextIV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() checkbox clicked");
                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }

                // With the disclaimer disabled, tariffs are loaded 500 ms later and the tariff
                // screen is shown; any failure ends in try-later.
                if (!BrandingManager.getBranding().enableDisclaimer()) {
                    showProgressDialog(null);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            setupTimeout();
                            try {
                                GetTariffs();
                                DisplayHelloScreen();
                            } catch (Exception ex) {
                                DisplayTryLaterScreen();
                            }
                        }
                    }, 500);
                } else {
                    // UserLoginInfo must already be filled by ParseLoginResponse; the text before
                    // the first @ of the username becomes the MSISDN.
                    if (UserLoginInfo.Username != null) {
                        Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() UserLoginInfo.Username != null");
                        String userName = UserLoginInfo.Username;
                        String[] str = userName.split("@");
                        Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() str[0] = " + str[0]);
                        JalsaNoMain.setMSIDN(str[0]);
                        Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() MSISDM set");
                    }
                    try {
                        // Storing the credentials can send the login request; failures are logged,
                        // and the dialog may then stay open.
                        StoreLoginInformations();
                        Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() StoreLoginInformations completed");
                        if (m_SRDialog != null) {
                            m_SRDialog.dismiss();
                            m_SRDialog.cancel();
                        }
                    } catch (Exception ex) {
                        Log.v(TAG, getClass().getSimpleName() + " PROVISIONING Exception " + ex.getMessage());
                    }
                }
            }
        });

        // The title view is looked up by an id from the androidx.media R class, so the layout has
        // to use that id.
        TextView title = (TextView) dialog_layout.findViewById(androidx.media.R.id.title);
        title.setText(Html.fromHtml(m_ApplicationContext.getResources().getString(R.string.disclaimerTitle)));

        if (BrandingManager.getBranding().enableDisclaimer()) {
            if (StringUtils.isNullOrEmpty(BrandingManager.getBranding().getDisclaimerURL())) {
                disclaimerContent.setVisibility(View.VISIBLE);
                disclaimerContent1.setVisibility(View.GONE);
                // Net effect: a French display language loads the French page, and every other
                // language, English included, loads the English page.
                if (Locale.getDefault().getDisplayLanguage()
                        .equalsIgnoreCase(Locale.CANADA.getDisplayLanguage()) ||
                        Locale.getDefault().getDisplayLanguage()
                                .equalsIgnoreCase(Locale.ENGLISH.getDisplayLanguage()))
                    disclaimerContent.loadUrl("file:///android_asset/disclaimer_english_html.html");
                if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(Locale.FRENCH.getDisplayLanguage())) {
                    Log.v(TAG, getClass().getSimpleName() + " French");
                    disclaimerContent.loadUrl("file:///android_asset/disclaimer_french_html.html");
                } else {
                    disclaimerContent.loadUrl("file:///android_asset/disclaimer_english_html.html");
                }
                disclaimerContent.setFocusableInTouchMode(true);
            } else if (JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")) {
                try {
                    disclaimerContent.loadUrl("file:///android_asset/terminos_condiciones_v02.html");
                } catch (Exception e) {
                    Log.e(TAG, "ShowDisclaimer() " + e.getMessage());
                    e.printStackTrace();
                }
                disclaimerContent1.setVisibility(View.VISIBLE);
                disclaimerContent1.setVisibility(View.GONE);
            } else {
                disclaimerContent.setVisibility(View.GONE);
                disclaimerContent1.setVisibility(View.VISIBLE);
                // Otherwise the web view is hidden and the text view shows a formatted string
                // containing the disclaimer URL.
                disclaimerContent1.setText(m_ApplicationContext.getString(R.string.disclaimer_with_url, BrandingManager.getBranding().getDisclaimerURL()));
            }
        }

        // Ticking or unticking updates the box image and enables or disables Next along with its
        // focusability.
        disclaimerAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() on check changed");
                disclaimerAccept.setButtonDrawable(isChecked ? R.drawable.checkboxchecked : R.drawable.checkboxcleared);
                ImageView NextIV = (ImageButton) currentView.findViewById(R.id.Next);
                NextIV.setImageResource(!isChecked ? R.drawable.next_disabled : R.drawable.next);
                NextIV.setEnabled(isChecked);
                NextIV.setFocusable(isChecked);
            }
        });

        final ImageView CloseIV = (ImageButton) dialog_layout.findViewById(R.id.Close);
        CloseIV.setVisibility(View.VISIBLE);
        CloseIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
                CloseIV.setImageResource(hasFocus ? R.drawable.close_hov : R.drawable.close);
            }
        });

        CloseIV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() close called");
                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }
            }
        });

        m_SRDialog = m_Builder.create();
        m_SRDialog.setView(dialog_layout, 0, 0, 0, 0);
        m_SRDialog.setCanceledOnTouchOutside(false);
        m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_SRDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1,
                                 KeyEvent arg2) {
                // Right arrow from the web view moves focus to close for key navigation; returning
                // false leaves every key, back included, to the dialog's default handling.
                if (arg1 == KeyEvent.KEYCODE_DPAD_RIGHT && disclaimerContent.hasFocus()) {
                    CloseIV.requestFocus();
                }
                return false;
            }
        });
        Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() disclaimerContent() show dialog");
        dismissProgressDialog();
        m_SRDialog.show();
        Log.v(TAG, getClass().getSimpleName() + " showDisclaimer() disclaimerContent() dialog shown");
    }

    /**
     * Clears the continuation URL. When branding skips warnings, it goes straight to manual login
     * if that is allowed. Otherwise it shows the message in large text in a dialog from a fresh,
     * unthemed builder, and cancelling that dialog opens manual login when allowed.
     */
    private void ShowErrorMessage(final String message) {
        sContinuationWS_URL = null;
        if (BrandingManager.getBranding().showLoginPopUpWithoutWarning()) {
            if (BrandingManager.getBranding().allowManualLoginOnProvFailed()) showLogin();
        } else {
            TextView tv = new TextView(m_ApplicationContext);
            tv.setText(message);
            tv.setTextAppearance(m_ApplicationContext, android.R.style.TextAppearance_Large);
            m_SRDialog = new AlertDialog.Builder(m_ApplicationContext)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (BrandingManager.getBranding().allowManualLoginOnProvFailed()) {
                                showLogin();
                            }
                        }
                    })
                    .setView(tv)
                    .create();
            m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_SRDialog.show();
        }
    }

    /**
     * Wraps the legal text in a TextView and adds it to a newly created dialog.
     */
    private void ShowLegalScreen(String str) {
        TextView cmtv = new TextView(m_ApplicationContext);
        cmtv.setText(str);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                m_ApplicationContext);
        AlertDialog dialog = builder.create();
        dialog.addContentView(cmtv, null);

    }

    private void ShowLegalTerms() {
        ExecuteLegals();
    }

    /**
     * Saves UserLoginInfo to PTT_PREFS and sends the login when the service is not signed in yet.
     * It needs a subscriber code: from Android 10 on, an id derived from the Android ID, or empty
     * for one package; below that, the SIM subscriber id. A null code reports sim_absent through
     * the messenger instead.
     */
    private void StoreLoginInformations() {
        if (UserLoginInfo != null) {

            SharedPreferences mPrefs = m_ApplicationContext
                    .getSharedPreferences("PTT_PREFS", 0);
            SharedPreferences.Editor editor = mPrefs.edit();
            String sphoneCode = "";

            TelephonyManager mTelephonyMgr = (TelephonyManager) m_ApplicationContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")) {
                    sphoneCode = "";
                } else {
                    sphoneCode = JalsaNoMain.convertFromStringToLong(MTUtil.getAndroidIDInsteadIMSI(activity));
                }
            } else {
                String SerialNumber = mTelephonyMgr.getSubscriberId();
                sphoneCode = SerialNumber;
            }

            if (sphoneCode != null) {

                CRC32 userCRC = new CRC32();
                // The CRC input joins username, code and password with no separators, so user, 123
                // and pw give user123pw.
                String strUserCRC = UserLoginInfo.Username + sphoneCode
                        + UserLoginInfo.Password;

                userCRC.update(strUserCRC.getBytes());

                editor.putLong("PasswordValidator", userCRC.getValue());

                Log.v(TAG, " Username:"
                        + UserLoginInfo.Username);
                Log.v(TAG, " Server:" + UserLoginInfo.ServerIP);
                Log.v(TAG, " Server:" + UserLoginInfo.SecServerIP);
                Log.v(TAG, " Nat:" + UserLoginInfo.NAT);

                editor.putString("userName", UserLoginInfo.Username);
                editor.putString("password", UserLoginInfo.Password);
                editor.putString("ip", UserLoginInfo.ServerIP);
                editor.putString("ip_sec", UserLoginInfo.SecServerIP);

                getLocalizedDate(UserLoginInfo.CommenceTime);

                getLocalizedDate(UserLoginInfo.EndTime);
                // CANCEL_INFO is written only when a non-empty cancellation time is present.
                if (UserLoginInfo.CancellationTime != null && !UserLoginInfo.CancellationTime.equals(""))
                    editor.putString("CANCEL_INFO", getLocalizedDate(UserLoginInfo.CancellationTime));
                // The current continuation URL is saved with the credentials.
                editor.putString("WS_ADDRESS", sContinuationWS_URL);
                editor.putBoolean("IPRS_SHOW_TERMS_OF_SERVICE", false);

                editor.putString("SUBSCRIPTION_MESSEGE", UserLoginInfo.Msg);
                editor.putString("COMMENCE_DATE", UserLoginInfo.CommenceTime);
                editor.putString("END_DATE", UserLoginInfo.EndTime);
                editor.putString("IS_AUTORENEWAL", UserLoginInfo.AutoRenewal);
                // NAT must parse as an int, such as 30; otherwise parseInt throws before commit
                // and none of these edits are saved.
                editor.putInt("natInterval", Integer
                        .parseInt(UserLoginInfo.NAT));
                editor.commit();

                // DoLogin runs only when the service has not signed in yet.
                if (!MTService.isCoreSigninSuccess) {
                    DoLogin();
                }
            } else {
                Message dialogMsg = Message.obtain(null, 8, 0);

                dialogMsg.replyTo = m_Service;

                dialogMsg.arg1 = R.string.sim_absent;

                try {
                    m_Messenger.send(dialogMsg);
                } catch (RemoteException e) {
                    Log.e(TAG,
                            getClass().getSimpleName()
                                    + " DIALOG_SIGN_IN_ID - RemoteException "
                                    + e.getMessage());
                }
            }
        }
    }

    /**
     * Sends a header to the SOAP client when one exists, else appends the pair to params for a
     * later plain HTTP request.
     */
    private void addKeyvaluesToHeader(SRSoapClient client, String heading,
                                      String val) {
        if (client != null) {
            client.AddHeader(heading, val);
        } else {
            params.add(new BasicNameValuePair(heading, val));
        }
    }

    /**
     * Like addKeyvaluesToHeader but at a given position; with no client, an index beyond the size
     * of params makes add throw IndexOutOfBoundsException.
     */
    private void addKeyvaluesToHeaderIndex(SRSoapClient client, String heading,
                                           String val, int index) {
        if (client != null) {
            client.AddHeaderIndex(heading, val, index);
        } else {
            params.add(index, new BasicNameValuePair(heading, val));
        }
    }

    /**
     * Sends message code 33 with arg1 27; checkUpdate's querying notice uses code 32 with arg2 27,
     * and the update paths call this once a check has an answer.
     */
    private void cancelNotification() {
        Message dailogMsg = Message.obtain(null, 33, 0);
        dailogMsg.replyTo = m_Service;
        dailogMsg.arg1 = 27;

        try {
            m_Messenger.send(dailogMsg);
        } catch (RemoteException e) {
            Log.e(TAG, getClass().getSimpleName()
                    + " DIALOG_SIGN_IN_ID - RemoteException " + e.getMessage());
        }

    }

    /**
     * Posts CancelSubscription to the continuation URL and returns the reply's Desc, with T and Z
     * turned into spaces, as the message to show. On 200 or 300 a Desc of hello re-runs Hola and
     * the cancellation, shows that result itself and returns an empty string. Failures return an
     * empty string and show try-later when asked.
     */
    private String cancelSubscription(boolean showErrorScreen) {

        String strResp = "";

        String response = "";

        try {
            if (m_client_registration_session == null) {

                m_client_registration_session = new SRSoapClient();
            }

            cleanUp();

            // IPRS headers
            AddGenericHeaders();

            showProgressDialog(null);

            String URL = sContinuationWS_URL + "/CancelSubscription";

            m_client_registration_session.Execute(URL,
                    SRSoapClient.RequestMethod.POST);
            dismissProgressDialog();

            strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration cancel subscription : " + strResp);

            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(strResp
                    .getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if (strRetCode.equalsIgnoreCase(E_RET_OK)
                    || strRetCode.equalsIgnoreCase(E_RET_REDIRECT)) {

                String str = doc
                        .getElementsByTagName("Desc")
                        .item(0).getChildNodes().item(0).getNodeValue()
                        .replaceAll("T", " ").replaceAll("Z", " ");

                if (str.equalsIgnoreCase("hello")) {

                    ExecuteOla(false);

                    String userMsg = cancelSubscription(showErrorScreen);

                    JalsaNoMain.showCancellationStatus(userMsg);

                } else {

                    response = str;
                }
            } else {
                String str = doc
                        .getElementsByTagName("Desc")
                        .item(0).getChildNodes().item(0).getNodeValue()
                        .replaceAll("T", " ").replaceAll("Z", " ");

                response = str;

            }

        } catch (Exception ex) {
            dismissProgressDialog();
            if (showErrorScreen) {
                DisplayTryLaterScreen();
            }
        }
        return response;
    }

    /**
     * On a new thread, sends a SOAP 1.2 CheckForUpdate to the branding download URL with phone
     * number, app version, OS type and version, and device maker and model. A true UpdateAvailable
     * fills the update fields and passes them to updateAvailable on the UI thread. False reports
     * up_to_date_version. Empty replies, other codes and any Throwable report error_updating.
     */
    private void check4Update_WOHE() {

        Thread check4updatethread = new Thread(new Runnable() {

            public void run() {

                try {

                    String newVersion = BrandingManager.getBranding().getDownloadUrl();

                    if (m_client_registration_session == null) {

                        m_client_registration_session = new SRSoapClient();
                    }

                    cleanUp();

                    // The continuation URL is set to the download URL, so later requests of this
                    // instance use it until Hola clears it.
                    sContinuationWS_URL = newVersion;

                    String downloadURL = BrandingManager.getBranding().getDownloadUrl();

                    // The envelope is assembled as text element by element and passed to the
                    // client whole with AddStringParam.
                    String newRequestString = "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"> <soap12:Body>"
                            + "<CheckForUpdate xmlns=\"http://vendor.example/\">"
                            + "<PhoneNo>"
                            + JalsaNoMain.getMSIDN() + "</PhoneNo>";
                    Log.v(TAG, getClass().getSimpleName() + " Phone number: " + JalsaNoMain.getMSIDN());

                    PackageInfo pInfo = m_ApplicationContext.getPackageManager()
                            .getPackageInfo(m_ApplicationContext.getPackageName(), 0);
                    String appVersion = "";
                    // The version is name and code joined by a dot, so name 3.6 and code 9 give
                    // 3.6.9.
                    appVersion = pInfo.versionName + "." + pInfo.versionCode;
                    newRequestString = newRequestString + "<AppVersion>"
                            + appVersion + "</AppVersion>";
                    Log.v(TAG, getClass().getSimpleName() + " Application version: " + appVersion);

                    String OSType = "";
                    if (JalsaNoMain.isBB10())
                        OSType = "BlackBerry";
                    else
                        OSType = "Android";

                    Log.v(TAG, getClass().getSimpleName() + " Operating System Type: " + OSType);
                    String OSVersion = Build.VERSION.RELEASE;
                    newRequestString = newRequestString
                            + "<osFirmware>"
                            + "<Type>"
                            + OSType
                            + "</Type>"
                            + "<Version>"
                            + OSVersion
                            + "</Version>" + "</osFirmware>";

                    Log.v(TAG, getClass().getSimpleName() + " Operating System Version: "
                            + OSVersion);

                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;

                    newRequestString = newRequestString
                            + "<device>"
                            + "<Manufacturer>"
                            + manufacturer
                            + "</Manufacturer>"
                            + "<Model>"
                            + model
                            + "</Model>" + "</device>";

                    Log.v(TAG, getClass().getSimpleName() + " Device Manufacturer: "
                            + manufacturer);
                    Log.v(TAG, getClass().getSimpleName() + " Device Model: " + model);

                    newRequestString = newRequestString
                            + "</CheckForUpdate></soap12:Body></soap12:Envelope>";

                    m_client_registration_session
                            .AddStringParam(newRequestString);
                    m_client_registration_session.Execute(downloadURL,
                            SRSoapClient.RequestMethod.POST);

                    String response = m_client_registration_session
                            .getResponse();
                    // The reply is already held in response, so the client can be reset
                    // immediately.
                    cleanUp();
                    Log.w(TAG, "SelfRegistration check for update : " + response);
                    // The querying notice is cancelled as soon as any answer arrives, before the
                    // answer is judged.
                    cancelNotification();

                    if (response == null || response.length() == 0) {

                        Message dailogMsg = Message.obtain(null, 8, 0);
                        dailogMsg.replyTo = m_Service;
                        dailogMsg.arg1 = R.string.error_updating;

                        try {
                            m_Messenger.send(dailogMsg);
                        } catch (RemoteException e) {
                            Log.e(TAG, getClass().getSimpleName()
                                    + " DIALOG_SIGN_IN_ID - RemoteException "
                                    + e.getMessage());
                        }

                        return;
                    }

                    Document doc = null;
                    DocumentBuilder docBuilder = DocumentBuilderFactory
                            .newInstance().newDocumentBuilder();

                    doc = docBuilder.parse(new ByteArrayInputStream(response
                            .getBytes("UTF-8")));

                    NodeList item = doc
                            .getElementsByTagName("RetCode");
                    Node retCode = item.item(0).getChildNodes().item(0);

                    String str = retCode.getNodeValue();

                    if (str != null) {

                        if (str.equalsIgnoreCase("200")) {

                            NodeList list = doc
                                    .getElementsByTagName("UpdateAvailable");

                            if (list != null) {
                                Node list_node = list.item(0);
                                str = list_node.getChildNodes().item(0)
                                        .getNodeValue();

                                if (str != null && str.equalsIgnoreCase("true")) {

                                    NodeList MandautoryUpdate = doc
                                            .getElementsByTagName("MandatoryUpdate");
                                    Node mandatoryNode = MandautoryUpdate
                                            .item(0);
                                    str = mandatoryNode.getChildNodes()
                                            .item(0).getNodeValue();
                                    if (str != null) {

                                        if (str.equalsIgnoreCase("true")) {
                                            mandatoryUpdate = true;
                                        }
                                    }

                                    NodeList priorityNodeList = doc
                                            .getElementsByTagName("Priority");
                                    Node priorityNode = priorityNodeList
                                            .item(0);
                                    str = priorityNode.getChildNodes()
                                            .item(0).getNodeValue();
                                    if (str != null) {
                                        if (str.equalsIgnoreCase("high")) {
                                            highPriority = true;

                                        }
                                    }
                                    NodeList latestVerNoList = doc
                                            .getElementsByTagName("LatestVersion");
                                    Node LatestVerNode = latestVerNoList
                                            .item(0);
                                    str = LatestVerNode.getChildNodes()
                                            .item(0).getNodeValue();
                                    if (str != null) {
                                        latestVersion = str;
                                    }
                                    NodeList verDetailsList = doc
                                            .getElementsByTagName("VersionDetails");
                                    Node verDetailsNode = verDetailsList
                                            .item(0);
                                    str = verDetailsNode.getChildNodes()
                                            .item(0).getNodeValue();
                                    if (str != null) {
                                        versionDetails = str;
                                    }

                                    NodeList deliveryURLList = doc
                                            .getElementsByTagName("DeliveryURL");
                                    Node DeliveryURLNode = deliveryURLList
                                            .item(0);
                                    str = DeliveryURLNode.getChildNodes()
                                            .item(0).getNodeValue();
                                    if (str != null) {
                                        deliveryUrl = str;
                                    }

                                    System.out
                                            .print(highPriority ? "true"
                                                    : "false"
                                                    + mandatoryUpdate
                                                    + latestVersion
                                                    + versionDetails
                                                    + deliveryUrl);

                                    // updateAvailable runs on the activity's UI thread; without an
                                    // activity instance the update is not reported.
                                    if (JalsaNoMain.getInstance() != null) {
                                        JalsaNoMain.getInstance().runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    m_Intermediate.updateAvailable(highPriority, mandatoryUpdate,
                                                            latestVersion, versionDetails, deliveryUrl);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    Message dailogMsg = Message.obtain(null, 8, 0);
                                    dailogMsg.replyTo = m_Service;
                                    dailogMsg.arg1 = R.string.up_to_date_version;

                                    try {
                                        m_Messenger.send(dailogMsg);
                                    } catch (RemoteException e) {
                                        Log.e(
                                                TAG,
                                                getClass()
                                                        .getSimpleName()
                                                        + " DIALOG_SIGN_IN_ID - RemoteException "
                                                        + e.getMessage());
                                    }

                                }
                            } else {

                                Message dailogMsg = Message.obtain(null, 8, 0);
                                dailogMsg.replyTo = m_Service;
                                dailogMsg.arg1 = R.string.error_updating;

                                try {
                                    m_Messenger.send(dailogMsg);
                                } catch (RemoteException e) {
                                    Log.e(TAG, getClass().getSimpleName()
                                            + " DIALOG_SIGN_IN_ID - RemoteException "
                                            + e.getMessage());
                                }

                            }

                        } else {

                            Message dailogMsg = Message.obtain(null, 8, 0);
                            dailogMsg.replyTo = m_Service;
                            dailogMsg.arg1 = R.string.error_updating;

                            try {
                                m_Messenger.send(dailogMsg);
                            } catch (RemoteException e) {
                                Log.e(TAG, getClass().getSimpleName()
                                        + " DIALOG_SIGN_IN_ID - RemoteException "
                                        + e.getMessage());
                            }

                        }
                    } else {

                        Message dailogMsg = Message.obtain(null, 8, 0);
                        dailogMsg.replyTo = m_Service;
                        dailogMsg.arg1 = R.string.error_updating;

                        try {
                            m_Messenger.send(dailogMsg);
                        } catch (RemoteException e) {
                            Log.e(TAG, getClass().getSimpleName()
                                    + " DIALOG_SIGN_IN_ID - RemoteException "
                                    + e.getMessage());
                        }
                    }
                } catch (Throwable e) {
                    Message dailogMsg = Message.obtain(null, 8, 0);
                    dailogMsg.replyTo = m_Service;
                    dailogMsg.arg1 = R.string.error_updating;

                    try {
                        m_Messenger.send(dailogMsg);
                    } catch (RemoteException ex) {
                        Log.e(TAG, getClass().getSimpleName()
                                + " DIALOG_SIGN_IN_ID - RemoteException "
                                + ex.getMessage());
                    }
                }
            }

        });

        check4updatethread.start();
    }

    /**
     * Resets the SOAP client and clears params; exceptions are swallowed so it can be called
     * before every request.
     */
    private void cleanUp() {
        try {
            if (m_client_registration_session != null) {
                m_client_registration_session.Cleanup();
            }

            if (params != null) {
                params.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs an HTTP GET in an AsyncTask with a 10 s connect and a 45 s read timeout. With
     * isC4UfromService, the body text between the first [ and ] is the remote version code.
     * Results go through publishProgress so that onProgressUpdate acts on the UI thread. A newer
     * remote version starts a second call for the package page, which skips version parsing, and
     * that call's 200 reaches the download branch.
     */
    private void connectToUpdateUrl(final HttpGet get, final boolean notifyUser, final boolean isC4UfromService, @Nullable final String downloadUrl) {
        AsyncTask<HttpUriRequest, Integer, Integer> mAsyncTask =
                new AsyncTask<HttpUriRequest, Integer, Integer>() {

                    private String responseBody = "";
                    private long contentLength = 0;

                    @Override
                    protected Integer doInBackground(HttpUriRequest... params) {
                        int statusResult;
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpParams httpParams = get.getParams();
                        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
                        HttpConnectionParams.setSoTimeout(httpParams, 45 * 1000);
                        HttpResponse httpResponse;
                        HttpEntity httpEntity = null;
                        try {
                            httpResponse = httpClient.execute(get);
                            // The querying notice from checkUpdate is cancelled once the server
                            // answers.
                            if (notifyUser) {
                                cancelNotification();
                            }
                            statusResult = httpResponse.getStatusLine().getStatusCode();

                            Log.v(TAG, "update version response code: "
                                    + statusResult + " ,message: "
                                    + httpResponse.getStatusLine().getReasonPhrase());
                            httpEntity = httpResponse.getEntity();
                            if (httpEntity != null) {

                                InputStream inputstream = httpEntity.getContent();
                                contentLength = httpEntity.getContentLength();
                                Log.v("Update Check", "Return Code " + contentLength);
                                responseBody = convertStreamToString(inputstream);
                                Log.v("Update Check", "Return Code " + responseBody);
                            }

                            // The remote version code is the text between the first '[' and ']'
                            String result;
                            // For example, a body containing [412] gives 412; without both
                            // brackets substring throws, and the generic catch reports -4.
                            if (statusResult == 200 && isC4UfromService) {
                                result = responseBody.substring(responseBody.indexOf("[") + 1, responseBody.indexOf("]"));
                                Log.d(TAG, "result: " + result);
                            } else {
                                result = "0";
                            }
                            // Progress values are the status code, 1 for a version check or 0
                            // otherwise, and the parsed version or 0; the catch blocks publish -4
                            // alone.
                            publishProgress(statusResult, isC4UfromService ? 1 : 0,
                                    "0".equals(result) ? 0 : Integer.valueOf(result));
                            httpClient.getConnectionManager().shutdown();
                            return statusResult;
                        } catch (ClientProtocolException e) {
                            statusResult = -4;
                            if (notifyUser) {
                                cancelNotification();
                            }
                            Log.v(TAG, "update version with mt-download site didn't work, reason: "
                                    + e.getMessage());
                            Log.v("Update Check", "Return Code " + e);
                            publishProgress(statusResult);
                        } catch (IOException e) {
                            statusResult = -4;
                            if (notifyUser) {
                                cancelNotification();
                            }
                            Log.v(TAG, "update version with mt-download site didn't work, reason: "
                                    + e.getMessage());
                            Log.v("Update Check", "Return Code " + e);
                            publishProgress(statusResult);
                        } catch (Exception e) {
                            statusResult = -4;
                            if (notifyUser) {
                                cancelNotification();
                            }
                            Log.v(TAG, "update version with mt-download site didn't work, reason: "
                                    + e.getMessage());
                            Log.v("Update Check", "Return Code " + e);
                            publishProgress(statusResult);
                        }
                        httpClient.getConnectionManager().shutdown();
                        // A successful exchange returns its status from inside the try, so 0 here
                        // means an exception occurred.
                        return 0;

                    }

                    @Override
                    protected void onProgressUpdate(Integer... result) {
                        // Handles the published values on the UI thread. A 200 with a newer remote
                        // version requests the package page, and a version check with no newer
                        // version reports up-to-date when the user asked. A 200 from a non-version
                        // request starts the download, with a spoken or drawn notice on some
                        // devices. A 404 reports up-to-date, -4 reports download unavailable and
                        // anything else error_updating, each only with notifyUser.
                        int Return_code = result[0];
                        Log.v("Update_Check", "Return Code " + Return_code);

                        if (Return_code == 200) {
                            int AnyUpdateAvailable = result[1];
                            int remoteVer = result[2];
                            int currentVer = JalsaNoMain.getClientVersionCode();
                            // For example, remote 412 with current 410 fetches the package page,
                            // and remote 410 with current 410 reports up-to-date.
                            if (remoteVer > 0 && remoteVer > currentVer) {
                                try {
                                    // The page URL is the explicit download URL or the stored one;
                                    // generateHeaderForUpdate adds params or uses the client's
                                    // request builder.
                                    HttpGet updateGet = generateHeaderForUpdate((downloadUrl == null ? getDownloadUrlFromPrefs() : downloadUrl));
                                    Log.i(TAG, "Requested URL:" + (downloadUrl == null ? getDownloadUrlFromPrefs() : downloadUrl));
                                    Log.v(TAG,
                                            "update version in mt-download site is availible, perform request to get new apk, request: "
                                                    + updateGet.getURI());
                                    connectToUpdateUrl(updateGet, true, false, downloadUrl);
                                } catch (Exception ex) {
                                    ex.toString();
                                    Log.v(TAG,
                                            "update version-> perform request to get new apk failed : "
                                                    + ex.getMessage());
                                }
                            } else if (AnyUpdateAvailable == 1 && remoteVer > 0 && (currentVer >= remoteVer)) {
                                if (notifyUser) {
                                    Message dailogMsg = Message.obtain(null, 8, 0);
                                    dailogMsg.replyTo = m_Service;
                                    dailogMsg.arg1 = R.string.up_to_date_version;
                                    try {
                                        m_Messenger.send(dailogMsg);
                                    } catch (RemoteException e) {
                                        Log.e(TAG, getClass()
                                                .getSimpleName()
                                                + " DIALOG_SIGN_IN_ID - RemoteException "
                                                + e.getMessage());
                                    }
                                    Log.v(
                                            TAG,
                                            "update version-> no new version available, version which type in mt-download site: "
                                                    + remoteVer
                                                    + " current client version: "
                                                    + currentVer);
                                }
                            } else {
                                if (AnyUpdateAvailable == 0) {
                                    Log.v("update_version", "yes");
                                    // Devices matched by the screenless check or by model name get
                                    // a spoken notice, and LCD screenless devices also get a 5 s
                                    // text.
                                    if (JalsaNoMain
                                            .isScreenLessWithLCDDevices() || Build.MODEL.toLowerCase().contains("telo_te385") || Build.MODEL.toLowerCase().contains("e880")) {
                                        JalsaNoMain
                                                .speakOut(m_ApplicationContext
                                                                .getString(R.string.new_version_available_for_screenless),
                                                        JalsaNoMain.sharedPreferences
                                                                .getBoolean(
                                                                        "text_to_speech_enable",
                                                                        false));
                                        if (JalsaNoMain.isScreenLessWithLCDDevices()) {
                                            JalsaNoMain
                                                    .getInstance()
                                                    .drawTextForLcdScreenWithDelay(
                                                            JalsaNoMain.getInstance().getBaseContext(),
                                                            0,
                                                            20,
                                                            128,
                                                            20,
                                                            20,
                                                            m_ApplicationContext
                                                                    .getString(R.string.new_version_available_for_screenless),
                                                            0xffffff, 1, 0, 5000);
                                        }
                                    }
                                    // The download starts in every case except one: the first
                                    // condition fails and the model name matches the excluded one.
                                    if (!JalsaNoMain
                                            .isAllScreenLessDevices() && !AirplaneMode.isWithAirplaneAndInstaller() && !AirplaneMode.isCyrusHasFW(JalsaNoMain.getInstance().getBaseContext())) {
                                        downloadAPKFromService(downloadUrl);
                                    } else if (!Build.MODEL.toLowerCase().contains("soten_xl01a")) {
                                        downloadAPKFromService(downloadUrl);
                                    }

                                }
                            }
                        } else if (Return_code == 404) {
                            if (notifyUser) {
                                Message dailogMsg = Message.obtain(null, 8, 0);
                                dailogMsg.replyTo = m_Service;
                                dailogMsg.arg1 = R.string.up_to_date_version;
                                try {
                                    m_Messenger.send(dailogMsg);
                                } catch (RemoteException e) {
                                    Log.e(TAG, getClass()
                                            .getSimpleName()
                                            + " DIALOG_SIGN_IN_ID - RemoteException "
                                            + e.getMessage());
                                }
                            }
                        } else if (Return_code == -4) {
                            if (notifyUser) {
                                Message dailogMsg = Message.obtain(null, 8, 0);
                                dailogMsg.replyTo = m_Service;
                                dailogMsg.arg1 = R.string.download_service_not_available;
                                try {
                                    m_Messenger.send(dailogMsg);
                                } catch (RemoteException e) {
                                    Log.e(TAG, getClass()
                                            .getSimpleName()
                                            + " DIALOG_SIGN_IN_ID - RemoteException "
                                            + e.getMessage());
                                }
                            }

                        } else {
                            if (notifyUser) {
                                Message dailogMsg = Message.obtain(null, 8, 0);
                                dailogMsg.replyTo = m_Service;
                                dailogMsg.arg1 = R.string.error_updating;

                                try {
                                    m_Messenger.send(dailogMsg);
                                } catch (RemoteException e) {
                                    Log.e(TAG, getClass()
                                            .getSimpleName()
                                            + " DIALOG_SIGN_IN_ID - RemoteException "
                                            + e.getMessage());
                                }
                            }

                        }

                        super.onProgressUpdate(result);

                    }

                    // Rebuilds the body line by line with newlines. A line containing var arr = [
                    // also gives the package name: the text after the bracket, minus its first
                    // character and its last three. So "app.apk"]; gives app.apk, which is stored
                    // for downloadAPKFromService. Reading ends at end of stream or once the summed
                    // line lengths equal the content length exactly.
                    private String convertStreamToString(InputStream is) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        long total = 0;

                        boolean end = false;
                        try {
                            while (!end) {
                                line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                try {
                                    if (line.contains("var arr = [") && line.contains("var arr = [")) {
                                        String[] arr = line.split("var arr = \\[");
                                        if (arr[1].contains("]")) {
                                            int len = arr[1].length();
                                            String apkName = arr[1].substring(1, len - 3); //remove quotes
                                            setAPKNameFromService(apkName);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                sb.append(line + "\n");
                                total += line.length();
                                // Line lengths are counted without their line breaks.
                                if (total == contentLength) {
                                    end = true;
                                }
                            }
                        } catch (IOException e) {
                            // stop reading on a read error
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                //ignore
                            }
                        }
                        return sb.toString();
                    }

                };
        mAsyncTask.execute(get);
    }

    /**
     * The field is set to null after dismissal, so the next showProgressChargingDialog creates a
     * new dialog.
     */
    private void dismissProgressChargingDialog() {
        // dismiss the progress dialog
        if (chargingDialog != null) {
            chargingDialog.dismiss();
            chargingDialog = null;
        }
    }

    /**
     * Starts DownloadService with the package URL. An explicit URL ending in .apk is used as is,
     * another explicit URL gets a slash and the stored package name, and no URL uses the stored
     * download URL plus that name. For example, base d with name app.apk gives d/app.apk. Without
     * storage permission the same start runs in the permission callback, and without an activity
     * instance nothing happens.
     */
    private static void downloadAPKFromService(@Nullable final String downloadUrl) {
        if (JalsaNoMain.getInstance() == null)
            return;
        MTPermissionManager permissionManager = MTPermissionManager.INSTANCE;
        if (permissionManager.checkStoragePermission()) {
            Log.d(TAG, SelfRegistration.class.getSimpleName()
                    + " downloadAPKFromService()");
            Intent i = new Intent(JalsaNoMain.getInstance(), DownloadService.class);
            String url;
            if (downloadUrl != null) {
                if (!downloadUrl.endsWith(".apk")) {
                    url = downloadUrl + "/" + getAPKNameFromService();
                } else {
                    url = downloadUrl;
                }
            } else {
                url = getDownloadUrlFromPrefs() + "/" + getAPKNameFromService();
            }
            i.setData(Uri.parse(url));
            Log.v(TAG,
                    "update version-> trying start service to download new apk...");
            JalsaNoApplication.Companion.getInstance().startService(i);
        } else {
            permissionManager.callPermissionManager(JalsaNoMain.getInstance().permissionlistener, new MTAction() {
                @Override
                public Object perform() {
                    Log.d(TAG, SelfRegistration.class.getSimpleName()
                            + " downloadAPKFromService()");
                    Intent i = new Intent(JalsaNoMain.getInstance(), DownloadService.class);
                    String url;
                    if (downloadUrl != null) {
                        if (!downloadUrl.endsWith(".apk")) {
                            url = downloadUrl + "/" + getAPKNameFromService();
                        } else {
                            url = downloadUrl;
                        }
                    } else {
                        url = getDownloadUrlFromPrefs() + "/" + getAPKNameFromService();
                    }
                    i.setData(Uri.parse(url));
                    JalsaNoApplication.Companion.getInstance().startService(i);
                    return null;
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Starts DownloadService for a full URL, with the version plus .apk as the version extra, so
     * 3.6.9 gives 3.6.9.apk. Without permission it asks for WRITE_EXTERNAL_STORAGE when an
     * activity exists and otherwise does nothing.
     */
    private static void downloadAPKFromService(final String url, final String version) {
        final MTPermissionManager permissionManager = MTPermissionManager.INSTANCE;
        if (permissionManager.checkStoragePermission()) {

            Log.d(TAG, SelfRegistration.class.getSimpleName()
                    + " downloadAPKFromService()");
            Intent j = new Intent(JalsaNoApplication.Companion.getInstance().getApplicationContext(), DownloadService.class);
            j.setData(Uri.parse(url));
            j.putExtra("version", version + ".apk");
            Log.v(TAG,
                    "update version-> trying start service to download new apk...");
            JalsaNoApplication.Companion.getInstance().getApplicationContext().startService(j);
        } else if (JalsaNoMain.getInstance() != null) {
            permissionManager.callPermissionManager(JalsaNoMain.getInstance().permissionlistener, new MTAction() {
                @Override
                public Object perform() {
                    if (JalsaNoMain.getInstance() == null)
                        return null;
                    Log.d(TAG, SelfRegistration.class.getSimpleName()
                            + " downloadAPKFromService()");
                    Intent j = new Intent(JalsaNoMain.getInstance(), DownloadService.class);
                    j.setData(Uri.parse(url));
                    j.putExtra("version", version + ".apk");
                    JalsaNoApplication.Companion.getInstance().getApplicationContext().startService(j);
                    return null;
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Static entry point for an update. URLs that MTService recognises as its hosting sites go
     * straight to download, and others are checked with a GET of their ver resource through the
     * latest instance. Bases d and d/ both give d/ver. Without an instance it only logs.
     */
    public static void downloadFromUrl(String newVersion, String downloadURL) {
        Log.v(TAG, "try update version, url = " + downloadURL + ", version = " + newVersion);

        if (MTService.isGoogleDriveSite(downloadURL) || MTService.isDropboxSite(downloadURL)) {
            prepareForDownload(downloadURL, newVersion);
        } else if (myInst != null) {
            HttpGet get = null;
            if (downloadURL.endsWith("/")) {
                get = new HttpGet(downloadURL + "ver");
            } else {
                get = new HttpGet(downloadURL + "/" + "ver");
            }

            myInst.connectToUpdateUrl(get, true, true, downloadURL);
        } else {
            Log.v(TAG,
                    "can't upgrade version, reason: " + "SelfRegistration class uninitialize");
        }
    }

    /**
     * Requests GetLoginInfo and hands the reply to ParseLoginResponse. It uses the same cellular
     * check as the other requests, and a failed request shows try-later when asked and returns
     * before parsing.
     */
    private void executeGetLoginInfo(boolean showErrorScreen) {
        String strResp = "";
        if (BrandingManager.getBranding().isProvisioningBoundToCellular()) {
            if (!isCellularNetworkAvailable()) {
                dismissProgressDialog();
                JalsaNoMain.bShownWifiOnErrorShown = true;
                m_Intermediate.showRetryMessage();
                return;
            }
        }
        try {
            ExecuteClientRequest("GetLoginInfo");
        } catch (Exception ex) {
            Log.v(TAG, "Self Registration ExecuteGetLoginInfo error :" + ex.getMessage());
            dismissProgressDialog();
            if (showErrorScreen) {
                DisplayTryLaterScreen();
            }
            return;
        }

        strResp = m_client_registration_session.getResponse();

        Log.w(TAG, "SelfRegistration login info : " + strResp);

        ParseLoginResponse(strResp, showErrorScreen);

    }

    /**
     * Builds the GET for an update URL. With no SOAP client, params become a URL-encoded query and
     * are also added as headers, so pairs A with value x y and B with value 1 give ?A=x+y&B=1.
     * With a client, its getRequest builds the request instead.
     */
    private HttpGet generateHeaderForUpdate(String connectionAddress) throws UnsupportedEncodingException {
        if (m_client_registration_session == null) {
            String params1 = "";
            if (params.size() > 0) {
                params1 = params1 + "?";
                for (NameValuePair temp : params) {
                    String nameValue = temp.getName() + "="
                            + URLEncoder.encode(temp.getValue(), "UTF-8");
                    // The & is added only after the first pair, since params1 is just ? until
                    // then.
                    params1 = params1 + ((params1.length() > 1) ? "&" : "")
                            + nameValue;
                }
            }

            HttpGet get = new HttpGet(connectionAddress + params1);
            for (NameValuePair temp : params) {
                get.addHeader(temp.getName(), temp.getValue());
            }
            return get;
        } else {
            return m_client_registration_session.getRequest(connectionAddress);
        }
    }

    /**
     * Returns the package name stored from the last update page, or an empty string when none is
     * stored.
     */
    public static String getAPKNameFromService() {
        SharedPreferences pref = JalsaNoApplication.Companion.getInstance().getApplicationContext()
                .getSharedPreferences("PTT_PREFS", 0);
        String apkName = pref.getString("apk_name_from_server", "");
        if (!TextUtils.isEmpty(apkName))
            return apkName;
        else
            return "";
    }

    /**
     * Returns the CRC32 of the string's default-charset bytes as an unsigned value in a long, from
     * 0 to 4294967295; a null input is logged and gives 0.
     */
    public static long getCRC(String strUserCRC) {

        try {
            CRC32 userCRC = new CRC32();
            userCRC.update(strUserCRC.getBytes());
            return userCRC.getValue();
        } catch (Exception ex) {
            Log.v(TAG, " CRC Error " + ex.getMessage());
        }
        return 0;

    }

    /**
     * Reads download_url from JalsaNoMain's preferences, falling back to the branding download
     * URL.
     */
    public static String getDownloadUrlFromPrefs() {
        return JalsaNoMain.sharedPreferences.getString("download_url", BrandingManager.getBranding().getDownloadUrl());
    }

    public static SelfRegistration getInst() {
        return myInst;
    }

    /**
     * Parses a server time with serverDateFormat, adds the device zone's current offset including
     * daylight saving, and formats it with Date.toLocaleString. A zone at UTC+2 adds 7200000 ms.
     * Any exception is logged and gives an empty string.
     */
    private String getLocalizedDate(String serverTime) {
        String localizedDate = "";
        try {
            final TimeZone tz = TimeZone.getDefault();
            final Date serverDate = serverDateFormat.parse(serverTime);
            final Calendar c = Calendar.getInstance(tz);
            final int rawOffset = tz.getRawOffset();
            final int dstOffset = tz.getOffset(c.getTimeInMillis());

            c.setTime(serverDate);
            c.add(Calendar.MILLISECOND, dstOffset);

            final Date localizedDateObject = c.getTime();
            localizedDate = localizedDateObject.toLocaleString();
        } catch (ParseException ex) {
            Log.v(TAG, "Self Registration getLocalizedDate01 error :" + ex.getMessage());
        } catch (Exception ex) {
            Log.v(TAG, "Self Registration getLocalizedDate02 error :" + ex.getMessage());
        }

        return localizedDate;
    }

    /**
     * Posts GetLoginInfo to the continuation URL. On 200 or 300 a Desc of hello re-runs Hola and
     * retries, and any other Desc is parsed into UserLoginInfo by ParseLoginResponse. It returns
     * UserLoginInfo whatever happened, so the result can be null or hold values from an earlier
     * reply.
     */
    private LoginInfo getSubscriptionInfo() {

        try {
            if (m_client_registration_session == null) {

                m_client_registration_session = new SRSoapClient();
            } else {
                cleanUp();
            }
            // IPRS headers
            AddGenericHeaders();

            String URL = sContinuationWS_URL + "/GetLoginInfo";

            m_client_registration_session.Execute(URL,
                    SRSoapClient.RequestMethod.POST);

            String strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration subscription info : " + strResp);

            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(strResp
                    .getBytes("UTF-8")));

            String strRetCode = doc
                    .getElementsByTagName("RetCode")
                    .item(0).getChildNodes().item(0).getNodeValue();

            if ((strRetCode.equalsIgnoreCase(E_RET_OK))
                    || (strRetCode.equalsIgnoreCase(E_RET_REDIRECT))) {

                String str = doc
                        .getElementsByTagName("Desc")
                        .item(0).getChildNodes().item(0).getNodeValue()
                        .replaceAll("T", " ").replaceAll("Z", " ");

                if (str.equalsIgnoreCase("hello")) {

                    ExecuteOla(false);
                    getSubscriptionInfo();

                } else {

                    ParseLoginResponse(strResp, false);
                }

            } else if ((strRetCode.equalsIgnoreCase(E_RET_GENERAL_ERROR))) {

                Log.v("subscription", " Something problamatic here");
            }

        } catch (Exception ex) {

            Log.v(TAG, "Self Registration GetSubscriptionInfo error :" + ex.getMessage());
        }

        if (UserLoginInfo != null) {
            return UserLoginInfo;
        } else {
            return null;
        }

    }

    /**
     * Posts GetSubscriptionInfo with the stored MSISDN and returns ParseSubscriptionResponse's
     * result on 200 or 300; other codes and failures return null.
     */
    private LoginInfo getSubscriptionInfo_wo_he() {

        try {
            if (m_client_registration_session == null) {
                m_client_registration_session = new SRSoapClient();
            } else {
                cleanUp();
            }

            AddGenericHeaders();
            m_client_registration_session.AddParam("MSISDN", JalsaNoMain.getMSIDN());
            String URL = sContinuationWS_URL + "/GetSubscriptionInfo";

            m_client_registration_session.Execute(URL, SRSoapClient.RequestMethod.POST);
            String strResp = m_client_registration_session.getResponse();
            Log.w(TAG, "SelfRegistration subscription info : " + strResp);
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document doc = docBuilder.parse(new ByteArrayInputStream(strResp.getBytes("UTF-8")));
            String strRetCode = doc.getElementsByTagName("RetCode").item(0).getChildNodes().item(0).getNodeValue();
            if ((strRetCode.equalsIgnoreCase(E_RET_OK)) || strRetCode.equalsIgnoreCase(E_RET_REDIRECT)) {
                doc.getElementsByTagName("Desc").item(0).getChildNodes().item(0)
                        .getNodeValue().replaceAll("T", " ").replaceAll("Z", " ");
                return ParseSubscriptionResponse(strResp, false);

            } else if (strRetCode.equalsIgnoreCase(E_RET_GENERAL_ERROR)) {
                Log.v("subscription", " Something problamatic here");
            }

        } catch (Exception ex) {
            Log.v(TAG, "Self Registration GetSubscriptionInfo_wo_he error :" + ex.getMessage());
        }

        return null;
    }

    /**
     * Shows the phone-number entry screen, pre-filled from the SIM's line number when branding
     * asks for it. Next checks length and SIM, normalizes the number, and then sends SMS account
     * info or starts BeginAuthentication on a looper thread. Close and back record in JalsaNoMain
     * that the screen was left.
     */
    @SuppressLint("MissingPermission")
    private void getUserMSIDN() {

        LayoutInflater inflater = LayoutInflater.from(m_ApplicationContext);
        String numberFatchedFromSim = null;
        View dialog_layout = inflater.inflate(
                R.layout.enter_usernumber_layout, null);
        try {
            TelephonyManager tMgr = (TelephonyManager) m_ApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            numberFatchedFromSim = tMgr.getLine1Number();

            // Non-digits are removed, so +12 (345) 678 becomes 12345678; a null line number throws
            // here, is logged, and the field is not pre-filled.
            numberFatchedFromSim = numberFatchedFromSim.replaceAll("\\D+", "");
            Log.v(TAG, getClass().getSimpleName() + " Number fatched from the sim : " + (numberFatchedFromSim == null ? "NULL" : numberFatchedFromSim));

        } catch (Exception e) {
            Log.v(TAG, getClass().getSimpleName() + " Number fatched from the sim throughs exception: " + e.toString());
            e.printStackTrace();
        }
        enterUserNumber = (EditText) dialog_layout.findViewById(R.id.usernumber_edit);

        // Input is restricted to digits, up to the branding maximum length.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(BrandingManager.getBranding().getMaximumIdLength());
        filters[1] = new DigitsKeyListener();
        enterUserNumber.setFilters(filters);

        if (!JalsaNoMain.isEmptyString(numberFatchedFromSim)) {
            try {
                Log.v(TAG, getClass().getSimpleName() + "Before Setting Text to User Number");
                // With hasNeedToAddPrefix the first two digits are dropped before pre-filling, so
                // 12345678 shows 345678; otherwise the field starts empty.
                if (BrandingManager.getBranding().hasNeedToAddPrefix()) {
                    if (numberFatchedFromSim != null && numberFatchedFromSim.length() > 2) {
                        numberFatchedFromSim = numberFatchedFromSim.substring(2);
                        Log.v(TAG, getClass().getSimpleName() + "After Setting Text to User Number1: " + numberFatchedFromSim);
                    }
                    enterUserNumber.setText((numberFatchedFromSim));
                    enterUserNumber.setSelection(numberFatchedFromSim.length());
                } else {
                    Log.v(TAG, getClass().getSimpleName() + "No Need to add country code as per client request for acme");
                }
                Log.v(TAG, getClass().getSimpleName() + "After Setting Text to User Number: " + numberFatchedFromSim);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each edit copies the text into JalsaNoMain.strMSIDN; Next and close set it back to
        // empty.
        enterUserNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
                JalsaNoMain.strMSIDN = enterUserNumber.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        JalsaNoMain.bShownUserNumberEntry = true;
        ImageView NextIV = (ImageButton) dialog_layout.findViewById(R.id.Continue01);
        NextIV.setVisibility(View.VISIBLE);
        NextIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
                NextIV.setImageResource(hasFocus ? R.drawable.next_hov : R.drawable.next);
            }
        });
        NextIV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String user_number = enterUserNumber.getText().toString();
                TelephonyManager tMgr = (TelephonyManager) m_ApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Fewer than 10 characters is rejected with a toast, so 9 digits are not accepted;
                // a missing SIM opens the SIM-required dialog.
                if (JalsaNoMain.isEmptyString(user_number) || user_number.length() < 10) {
                    Toast.makeText(m_ApplicationContext, m_ApplicationContext.getResources().getString(R.string.invalid_msisdn), Toast.LENGTH_LONG).show();
                    return;
                } else if (tMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {

                    showSimRequiredDialogue();
                    return;
                }
                if (JalsaNoMain.isBB10()) {
                    // Hide the virtual keyboard after user click next button.
                    hideVirtualKeypad();
                }
                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }

                // For one package the number ends up with a leading 52 in both cases: 5550100
                // gives 525550100, and 525550100 stays the same.
                if (JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")) {
                    String strMSIDM = enterUserNumber.getText().toString();
                    if (strMSIDM.startsWith("52"))
                        strMSIDM = strMSIDM.substring("52".length());
                    StringBuilder str = new StringBuilder();
                    str.append("52");
                    str.append(strMSIDM);
                    strUserInputMSIDN = str.toString();
                    Log.d("System out", "ExecuteAuthentication check" + str.toString());
                } else {
                    strUserInputMSIDN = enterUserNumber.getText().toString();
                }
                JalsaNoMain.bShownUserNumberEntry = false;
                JalsaNoMain.strMSIDN = "";
                // A null result from normalizePhoneNumber closes the screen without sending
                // anything.
                strUserInputMSIDN = m_Intermediate
                        .normalizePhoneNumber(strUserInputMSIDN);

                if (strUserInputMSIDN != null) {
                    // In SendSMSInfo mode the account info is sent directly from the click;
                    // otherwise authentication runs on a looper thread behind a progress dialog.
                    if (holaRequestType.equalsIgnoreCase("SendSMSInfo")) {
                        sendSMSAccountInfo(true, false);
                    } else {
                        showProgressDialog(m_ApplicationContext.getString(R.string.msg_authenticating));
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                Looper.prepare();
                                JalsaNoMain.isAuthenticationProcessStart = true;
                                ExecuteBeginAuthentication(true);
                                Looper.loop();
                            }
                        }).start();
                    }
                }
            }
        });

        ImageView CloseIV = (ImageButton) dialog_layout.findViewById(R.id.Close);
        CloseIV.setVisibility(View.VISIBLE);
        CloseIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
                CloseIV.setImageResource(hasFocus ? R.drawable.close_hov : R.drawable.close);
            }
        });
        CloseIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (JalsaNoMain.isBB10()) {
                    hideVirtualKeypad();
                }
                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }

                JalsaNoMain.strMSIDN = "";
                JalsaNoMain.isMSIDNScreenBackPress = true;
                JalsaNoMain.bShownUserNumberEntry = false;
                JalsaNoMain.bIgnoreOptionMenu = false;
            }
        });

        // Replaces the previous screen; the listeners above read m_SRDialog at event time, so they
        // act on this new dialog.
        if (m_SRDialog != null) {
            dismissProgressDialog();
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }

        m_SRDialog = m_Builder.create();
        m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_SRDialog.setView(dialog_layout, 0, 0, 0, 0);
        // Cancelable, but not by outside taps; back is handled by the key listener below.
        m_SRDialog.setCancelable(true);
        m_SRDialog.setCanceledOnTouchOutside(false);
        JalsaNoMain.isMSIDNScreenBackPress = false;
        m_SRDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            // On key Listener for MSISDN entry screen
            @Override
            public boolean onKey(DialogInterface arg0, int arg1,
                                 KeyEvent arg2) {

                if (arg1 == KeyEvent.KEYCODE_BACK) {

                    Log.v(TAG, "Back press ");
                    if (m_SRDialog != null) {
                        dismissProgressDialog();
                        m_SRDialog.dismiss();
                        m_SRDialog.cancel();
                    }
                    JalsaNoMain.strMSIDN = "";
                    JalsaNoMain.isMSIDNScreenBackPress = true;
                    JalsaNoMain.bShownUserNumberEntry = false;
                    // Back sets bIgnoreOptionMenu to true, while the close button sets it to
                    // false.
                    JalsaNoMain.bIgnoreOptionMenu = true;

                    return true;
                }
                return false;
            }
        });

        // The sign-in progress indicator is hidden before the entry screen appears.
        JalsaNoMain.show_Sign_In_Progress(false, false);
        dismissProgressDialog();
        m_SRDialog.show();

    }

    /**
     * Hides the soft keyboard using the number field's window token; enterUserNumber must have
     * been set by one of the entry screens, and failures are printed.
     */
    private void hideVirtualKeypad() {
        try {
            // Hide the virtual keyboard after user click next button.
            InputMethodManager inputManager = (InputMethodManager) m_ApplicationContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(enterUserNumber
                            .getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles hosting-site URLs. Some screenless or listed models first get a spoken notice, and
     * LCD devices also a text on the UI thread. The download then starts, except for one model on
     * screenless devices.
     */
    private static void prepareForDownload(String downloadURL, String newVersion) {
        if (JalsaNoMain.isScreenLessWithLCDDevices() || Build.MODEL.toLowerCase().contains("telo_te385") || Build.MODEL.toLowerCase().contains("e880")) {
            // When the preference is missing, text-to-speech defaults to enabled here.
            JalsaNoMain.speakOut(JalsaNoApplication.Companion.getInstance()
                            .getString(R.string.new_version_available_for_screenless),
                    JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", true));
            if (JalsaNoMain.isScreenLessWithLCDDevices()) {
                JalsaNoMain
                        .getInstance()
                        .runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        JalsaNoMain
                                                .getInstance()
                                                .drawTextForLcdScreenWithDelay(
                                                        JalsaNoMain.getInstance().getBaseContext(),
                                                        0,
                                                        20,
                                                        128,
                                                        20,
                                                        20,
                                                        JalsaNoApplication.Companion.getInstance()
                                                                .getString(R.string.new_version_available_for_screenless),
                                                        0xffffff, 1, 0, 5000);
                                    }
                                });
            }
        }
        if (!JalsaNoMain.isAllScreenLessDevices()) {
            Log.v(TAG,
                    "update version-> not screenLess, start downloadAPKFromService()");
        } else if (Build.MODEL.toLowerCase().contains("soten_xl01a")) {
            return;
        }
        downloadAPKFromService(downloadURL, newVersion);

    }

    /**
     * Writes the string with Java object serialization rather than as plain text, so the file has
     * to be read back with ObjectInputStream. Write failures are wrapped in an Exception with the
     * message error, and the stream is closed whether the write succeeds or not.
     */
    public static void saveToFile(String fileName, String str)
            throws Exception {

        ObjectOutputStream oos = new ObjectOutputStream(
                new BufferedOutputStream(new FileOutputStream(fileName)));

        try {

            oos.writeObject(str);
        } catch (Exception e) {
            throw new Exception("error", e);
        } finally {
            oos.close();
        }
    }

    /**
     * Posts SendSMSInfoWOHE, with an MSISDN, or SendSMSInfo to the branding auto-gestion URL. It
     * returns true and shows a confirmation toast for any non-empty reply without parsing it. An
     * empty reply shows try-later regardless of showErrorScreen, while an exception shows it only
     * when asked.
     */
    private boolean sendSMSAccountInfo(boolean bUseHangOLa, boolean showErrorScreen) {

        String strResp = "";
        try {
            if (m_client_registration_session == null) {

                m_client_registration_session = new SRSoapClient();
            }

            cleanUp();

            if (bUseHangOLa) {

                // The MSISDN param goes only with the WOHE variant, using the stored number when
                // present and the typed number otherwise.
                m_client_registration_session
                        .AddParam("MSISDN", JalsaNoMain.isEmptyString(JalsaNoMain.getMSIDN()) ? strUserInputMSIDN : JalsaNoMain.getMSIDN());
            }

            // IPRS headers
            AddGenericHeaders();

            String URL = BrandingManager.getBranding().getAutoGestionURL() + "/" + (bUseHangOLa ? "SendSMSInfoWOHE" : "SendSMSInfo");

            m_client_registration_session.Execute(URL, SRSoapClient.RequestMethod.POST);

            strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration SendSMSInfo Response : " + strResp);

            if ((strResp == null || strResp.length() == 0)) {
                DisplayTryLaterScreen();
                return false;
            } else {

                Toast.makeText(m_ApplicationContext, R.string.sms_confirmation, Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (Exception ex) {

            dismissProgressDialog();
            if (showErrorScreen) {
                DisplayTryLaterScreen();
            }
            return false;
        }
    }

    /**
     * Saves the name under apk_name_from_server with a synchronous commit.
     */
    public static void setAPKNameFromService(String apkName) {
        JalsaNoMain.sharedPreferences.edit().putString("apk_name_from_server", apkName).commit();
    }

    private void setDialogCancelable(boolean cancelable) {
        if (progressDialog != null)
            progressDialog.setCancelable(cancelable);
    }

    /**
     * Starts a 12 s countdown that calls coreonUIEventStaticCall about every 2 s and then makes
     * the progress dialog, which starts non-cancelable, cancelable by back. Each call starts an
     * independent timer. CountDownTimer posts through a Handler, so the calling thread needs a
     * Looper.
     */
    private void setupTimeout() {
        new CountDownTimer(12 * 1000, 2 * 1000) {

            public void onTick(long millisUntilFinished) {
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
            }

            public void onFinish() {
                setDialogCancelable(true);
            }
        }.start();
    }

    /**
     * Creates the charging dialog on first use, with two texts separated by a blank line, and then
     * shows it; unlike the spinner it keeps the default cancelability.
     */
    private void showProgressChargingDialog() {
        JalsaNoMain.coreonUIEventStaticCall(0, 0);
        if (chargingDialog == null) {
            chargingDialog = new ProgressDialog(m_ApplicationContext);
            chargingDialog.setTitle(m_ApplicationContext
                    .getString(R.string.UI_STATE_CONNECTING));
            chargingDialog.setMessage(m_ApplicationContext
                    .getString(R.string.please_wait)
                    + "\n\n"
                    + m_ApplicationContext
                    .getString(R.string.UI_STATE_FINISHING));
        }
        chargingDialog.show();
    }

    private void showSimRequiredDialogue() {
        LayoutInflater aboutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog aboutDialog = new AlertDialog.Builder(activity).create();
        View aboutLayout = aboutInflater.inflate(
                R.layout.about, null);
        TextView about_data = (TextView) aboutLayout
                .findViewById(R.id.about_data);
        TextView textCopyright = (TextView) aboutLayout
                .findViewById(R.id.textCopyright);
        textCopyright.setVisibility(View.GONE);
        TextView about_title = (TextView) aboutLayout
                .findViewById(R.id.aboutheaderText);
        about_title.setText(JalsaNoMain.strTitleApp);
        about_data.setText(m_ApplicationContext.getString(R.string.sim_absent));
        Button aboutOKButton = (Button) aboutLayout
                .findViewById(R.id.btnDialgueOk);
        aboutOKButton.setVisibility(View.VISIBLE);
        aboutOKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                aboutDialog.dismiss();

            }
        });

        aboutDialog.setView(aboutLayout, 0, 0, 0, 0);
        aboutDialog.show();

    }

    /**
     * Posts the code as the Code param to AuthenticationCode and passes a reply to
     * ParseAuthenticationResponse, using bUseHangOLa as its showErrorScreen. bUseHangOLa also
     * decides whether an empty reply or a failure shows try-later. The inbox timer is cancelled
     * first so its pending task is dropped.
     */
    public void ExecuteAuthentication(boolean bUseHangOLa, String inboxText, boolean addPrefix) {
        String strResp = "";
        // For one package with addPrefix, a leading 52 is ensured on the code text, as for typed
        // phone numbers; the inbox path passes true and typed codes pass false.
        if (JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main") && addPrefix) {
            String strMSIDM = inboxText;
            if (strMSIDM.startsWith("52"))
                strMSIDM = strMSIDM.substring("52".length());
            StringBuilder str = new StringBuilder();
            str.append("52");
            str.append(strMSIDM);
            Log.d("System out", "ExecuteAuthentication check" + str.toString());
            inboxText = str.toString();
        }

        cleanUp();
        if (tInboxReadTimer != null) {
            tInboxReadTimer.cancel();
        }
        // IPRS headers
        AddGenericHeaders();

        // Creates a client when none exists yet, before the code param is added.
        if (m_client_registration_session == null) {

            m_client_registration_session = new SRSoapClient();
        }

        m_client_registration_session.AddParam("Code", inboxText);

        try {

            // The base is the continuation URL when set, else the branding Hola URL, with
            // /AuthenticationCode appended.
            String URL = (sContinuationWS_URL == null ? BrandingManager.getBranding().getHolaUrl() : sContinuationWS_URL) + "/" + "AuthenticationCode";

            m_client_registration_session.Execute(URL, SRSoapClient.RequestMethod.POST);

            strResp = m_client_registration_session.getResponse();

            Log.w(TAG, "SelfRegistration ExecuteAuthentication : " + strResp);

            if (strResp != null && strResp.length() > 0) {
                ParseAuthenticationResponse(strResp, bUseHangOLa);
            } else {
                dismissProgressDialog();
                if (bUseHangOLa) {
                    DisplayTryLaterScreen();
                }
            }

        } catch (Exception ex) {

            Log.v(TAG, "Ex URL Hello Err" + ex.getMessage());
            dismissProgressDialog();
            if (bUseHangOLa) {
                DisplayTryLaterScreen();
            }
        }

    }

    // Starts provisioning: logs in with stored credentials or begins the ola procedure
    public void Start() {
        // The flow is marked as started before any check. A missing SIM shows the SIM dialog,
        // unless the HACK_ENABLE_WO_SIM override is on, opens manual login when allowed, and then
        // stops.
        JalsaNoMain.isAuthenticationProcessStart = true;
        Log.v(TAG, "SelfRegistration Start()");
        SharedPreferences mPrefs = m_ApplicationContext
                .getSharedPreferences("PTT_PREFS", 0);
        long passwordValidator = mPrefs.getLong("PasswordValidator", 0);

        TelephonyManager mTelephonyMgr = (TelephonyManager) m_ApplicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String password = mPrefs.getString("password", null);
        String userName = mPrefs.getString("userName", null);

        if (mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            if (!JalsaNoMain.HACK_ENABLE_WO_SIM) {
                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().showSignInProgress(
                            false, false);
                showSimRequiredDialogue();
            }
            if (BrandingManager.getBranding().allowManualLoginOnProvFailed()) {
                showLogin();
            }
            return;
        }
        // Stored credentials are reused only when the CRC of userName, password and the trimmed ip
        // value matches PasswordValidator; then login runs if needed and provisioning is skipped.
        // On a mismatch every preference is wiped except autosmsprovisioning, and the first-open
        // flag is stored as false.
        if (userName != null && password != null) {
            if (getCRC(userName + password + mPrefs.getString("ip", "").trim()) == passwordValidator) {
                if (!MTService.isCoreSigninSuccess) {
                    DoLogin();
                }
                return;
            } else {
                Log.v(TAG, getClass().getSimpleName()
                        + " User Name, password " + "03" + userName);
                boolean autoSms = mPrefs.getBoolean("autosmsprovisioning", !JalsaNoMain.isBB10());
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.clear();
                editor.putBoolean("autosmsprovisioning", autoSms);
                editor.putBoolean("isPermissionActivityFirstTimeOpened", false);
                editor.commit();
            }
        }

        // A new client for every start, so headers from an earlier flow do not carry over.
        m_client_registration_session = new SRSoapClient();

        AddGenericHeaders();

        try {
            showProgressDialog(null);
            Log.v(TAG, "SelfRegistration Start() inside thread");
            setupTimeout();

            // With an auto-gestion URL branded, the saved WS_ADDRESS, or that URL, becomes the
            // continuation and number entry opens at once; otherwise Hola runs on a looper thread.
            if (!StringUtils.isNullOrEmpty(BrandingManager.getBranding().getAutoGestionURL())) {
                sContinuationWS_URL = mPrefs.getString("WS_ADDRESS", BrandingManager.getBranding().getAutoGestionURL());
                getUserMSIDN();
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Looper.prepare();
                        ExecuteOla(true);
                        Looper.loop();

                    }
                }).start();
            }
        } catch (Exception ex) {
            if (m_SRDialog != null) {
                dismissProgressDialog();
                m_SRDialog.dismiss();
                m_SRDialog.cancel();
            }
        }

    }

    /**
     * Stops an authentication in progress: closes the dialog, forgets the typed number, stops
     * inbox polling and cancels the timer. Any Throwable is printed so the caller carries on.
     */
    public void cancelEarlierTimer() {
        try {
            finishDialog();
            strUserInputMSIDN = null;
            JalsaNoMain.isProvReceiveError = false;
            m_Intermediate.stopPooling();
            if (tInboxReadTimer != null)
                tInboxReadTimer.cancel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for an update only when storage permission is already granted. With notifyUser, a
     * querying notice with code 32 is sent first. SOAP-based branding uses check4Update_WOHE.
     * Otherwise it fetches the ver resource of the stored download URL, with the generic headers
     * attached.
     */
    public void checkUpdate(final boolean checkOnly, final boolean notifyUser) {
        MTPermissionManager permissionManager = MTPermissionManager.INSTANCE;
        if (permissionManager.checkStoragePermission()) {
            try {
                if (notifyUser) {
                    Message dailogMsg = Message.obtain(null, 32, 0);
                    dailogMsg.replyTo = m_Service;
                    dailogMsg.arg1 = R.string.querying_for_update;
                    dailogMsg.arg2 = 27;

                    try {
                        m_Messenger.send(dailogMsg);
                    } catch (RemoteException e) {
                        Log.e(TAG, getClass().getSimpleName() + " DIALOG_SIGN_IN_ID - RemoteException " + e.getMessage());
                    }
                }
                JalsaNoMain.coreonUIEventStaticCall(0, 0);
                HttpGet get = null;
                String downloadURL = getDownloadUrlFromPrefs();

                if (BrandingManager.getBranding().isUpdateSOAPBased()) {
                    check4Update_WOHE();

                } else {
                    cleanUp();

                    AddGenericHeaders();

                    get = generateHeaderForUpdate(downloadURL + "/ver");
                    Log.i(TAG, "Requested URL:" + downloadURL + "/ver");
                    connectToUpdateUrl(get, notifyUser, true, null);
                }

            } catch (Exception ex) {
                Log.v(TAG, "Check For Update Error:" + ex.getMessage());
            }
        }
    }

    /**
     * Can be called when no spinner exists; each call also clears JalsaNoMain.isLoading and
     * bIgnoreOptionMenu.
     */
    public void dismissProgressDialog() {
        Log.v(TAG, "SelfRegistration->dismissProgressDialog() called");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        JalsaNoMain.isLoading = false;
        JalsaNoMain.bIgnoreOptionMenu = false;
    }

    /**
     * Dismisses and cancels the current screen together with the spinner; m_SRDialog keeps its
     * reference afterwards.
     */
    public void finishDialog() {
        if (m_SRDialog != null) {
            dismissProgressDialog();
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }
    }

    public AlertDialog getDialog() {
        return m_SRDialog;
    }

    /**
     * Shows code entry by reusing the phone-number layout with another title and numeric input.
     * Next needs at least 4 characters and a SIM; it closes the screen, cancels the inbox timer
     * and sends the code with ExecuteAuthentication on a looper thread. Close and back cancel the
     * timer and reset the authentication flags.
     */
    public void getSMScode() {

        LayoutInflater inflater = LayoutInflater.from(m_ApplicationContext);
        View dialog_layout = inflater.inflate(
                R.layout.enter_usernumber_layout, null);

        TextView titleCountryCode = (TextView) dialog_layout
                .findViewById(R.id.title_country_code);
        titleCountryCode.setVisibility(View.GONE);

        enterUserNumber = (EditText) dialog_layout
                .findViewById(R.id.usernumber_edit);

        enterUserNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(BrandingManager.getBranding().getMaximumIdLength());
        filters[1] = new DigitsKeyListener();
        enterUserNumber.setFilters(filters);

        TextView enterNumber = (TextView) dialog_layout
                .findViewById(R.id.title_enter_number);
        enterNumber.setText(m_ApplicationContext.getResources().getString(
                R.string.authentication_code));

        ImageView NextIV = (ImageButton) dialog_layout
                .findViewById(R.id.Continue01);

        NextIV.setVisibility(View.VISIBLE);
        NextIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                NextIV.setImageResource(hasFocus ? R.drawable.next_hov : R.drawable.next);
            }
        });
        NextIV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                TelephonyManager tMgr = (TelephonyManager) m_ApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                final String code = enterUserNumber.getText().toString();
                // Codes shorter than 4 characters, such as 123, are rejected with a toast before
                // any request.
                if (JalsaNoMain.isEmptyString(code) || code.length() < 4) {
                    Toast.makeText(m_ApplicationContext, m_ApplicationContext.getResources().getString(R.string.invalid_auth_code), Toast.LENGTH_LONG).show();
                    return;
                } else if (tMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {

                    showSimRequiredDialogue();
                    return;
                }
                if (JalsaNoMain.isBB10()) {
                    // Hide the virtual keyboard after user click next button.
                    hideVirtualKeypad();
                }
                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }

                JalsaNoMain.isAuthenticationScreenOpen = false;
                JalsaNoMain.isSMSCodeBackPress = false;
                JalsaNoMain.isProvReceiveError = false;
                showProgressDialog(m_ApplicationContext.getString(R.string.msg_authenticating));

                if (tInboxReadTimer != null) {
                    tInboxReadTimer.cancel();
                    tInboxReadTimer = null;
                }

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        Looper.prepare();
                        System.out.println(code);
                        ExecuteAuthentication(false, code, false);
                        Looper.loop();

                    }
                }).start();
            }
        });

        ImageView CloseIV = (ImageButton) dialog_layout
                .findViewById(R.id.Close);

        CloseIV.setVisibility(View.VISIBLE);
        CloseIV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CloseIV.setImageResource(hasFocus ? R.drawable.close_hov : R.drawable.close);
            }
        });
        CloseIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (JalsaNoMain.isBB10()) {
                    hideVirtualKeypad();
                }
                if (m_SRDialog != null) {
                    dismissProgressDialog();
                    m_SRDialog.dismiss();
                    m_SRDialog.cancel();
                }

                if (tInboxReadTimer != null) {
                    tInboxReadTimer.cancel();
                    tInboxReadTimer = null;
                }

                JalsaNoMain.isAuthenticationScreenOpen = false;
                JalsaNoMain.isSMSCodeBackPress = false;
                JalsaNoMain.isProvReceiveError = false;
            }
        });

        if (m_SRDialog != null) {
            dismissProgressDialog();
            m_SRDialog.dismiss();
            m_SRDialog.cancel();
        }

        m_SRDialog = m_Builder.create();
        m_SRDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_SRDialog.setView(dialog_layout, 0, 0, 0, 0);
        m_SRDialog.setCanceledOnTouchOutside(false);

        m_SRDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1,
                                 KeyEvent arg2) {

                // Back resets the flags like close, then sets isSMSCodeBackPress, which is left
                // true.
                if (arg1 == KeyEvent.KEYCODE_BACK) {

                    Log.v(TAG, "Back press ");
                    if (m_SRDialog != null) {
                        dismissProgressDialog();
                        m_SRDialog.dismiss();
                        m_SRDialog.cancel();
                    }

                    if (tInboxReadTimer != null) {
                        tInboxReadTimer.cancel();
                        tInboxReadTimer = null;
                    }

                    JalsaNoMain.isAuthenticationScreenOpen = false;
                    JalsaNoMain.isSMSCodeBackPress = false;
                    JalsaNoMain.isProvReceiveError = false;
                    JalsaNoMain.isSMSCodeBackPress = true;
                    return true;
                }
                return false;
            }
        });

        dismissProgressDialog();
        m_SRDialog.show();
    }

    /**
     * Returns true only when some network is active and the mobile network reports connected; no
     * active network, or a missing connectivity service, gives false. Exceptions are logged and
     * give false.
     */
    public boolean isCellularNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) m_ApplicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (cm.getActiveNetworkInfo() == null) {
                    return false;
                }

                NetworkInfo nwInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                return (nwInfo != null) && nwInfo.isConnected();

            }
            Log.v(TAG, getClass().getSimpleName()
                    + " Connectivity Manager is null!!");
            return false;
        } catch (Exception e) {
            Log.v(TAG, "IsCellularNetworkAvailable Error:"
                    + e.getMessage());
        }
        return false;
    }

    /**
     * Compares the last dot-separated part of the offered version, read as an integer, with this
     * app's versionCode. Version 3.6.09 with code 8 is newer, and with code 9 it is not. A
     * non-numeric last part throws NumberFormatException, and a failed package lookup compares
     * against 0.
     */
    public boolean isNewerVersion(String newVersion) {
        int currentVersion = 0;
        PackageManager packageManager = m_ApplicationContext.getPackageManager();
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(m_ApplicationContext.getPackageName(), 0);
            currentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String updatedVersion = null; //for ex. 3.6.09 - get 09
        String[] str = newVersion.split("\\.");
        updatedVersion = str[str.length - 1];
        int newVersionNumberFromService = Integer.parseInt(updatedVersion);

        // If new version number to be updated is greater than current version number then
        // return true
        return (newVersionNumberFromService > currentVersion);
    }

    /**
     * Closes the spinner and asks the Intermediate for its sign-in dialog.
     */
    public void showLogin() {
        dismissProgressDialog();
        m_Intermediate.showSignInDialog();
    }

    /**
     * Creates the spinner once, indeterminate and not cancelable, and on later calls only updates
     * its message; a null message shows please_wait. It marks JalsaNoMain.isLoading, and
     * setupTimeout makes the spinner cancelable after 12 s.
     */
    public void showProgressDialog(String message) {
        Log.v(TAG, "SelfRegistration->showProgressDialog() called");
        JalsaNoMain.coreonUIEventStaticCall(0, 0);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(m_ApplicationContext);
            progressDialog.setTitle(m_ApplicationContext
                    .getString(R.string.UI_STATE_CONNECTING));
            String mainString;
            if (message == null) {
                mainString = m_ApplicationContext
                        .getString(R.string.please_wait);
            } else {
                mainString = message;
            }

            progressDialog.setMessage(mainString);

            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            JalsaNoMain.isLoading = true;
        } else {
            JalsaNoMain.isLoading = true;
            String mainString;
            if (message == null) {
                mainString = m_ApplicationContext
                        .getString(R.string.please_wait);
            } else {
                mainString = message;
            }
            progressDialog.setMessage(mainString);
        }
        progressDialog.show();
    }

    /**
     * Clears mbContinue and sets the request type so the Hola reply leads to cancellation, then
     * runs ExecuteOla on the calling thread without error screens.
     */
    public void startCancelSubscription() {

        showProgressDialog(null);

        mbContinue = false;
        holaRequestType = "CancelSubscription";
        ExecuteOla(false);
    }

    /**
     * Runs Hola on the calling thread, then uses GetLoginInfo for 200 or 300 and
     * GetSubscriptionInfo for 301; other codes, or a failed Hola, return null.
     */
    public LoginInfo startGetSubscriptionInfo() {
        mbContinue = false;
        holaRequestType = "GetLoginInfo";
        ExecuteOla(false);
        if ("200".equalsIgnoreCase(holaResponseValue) || "300".equalsIgnoreCase(holaResponseValue)) {
            return getSubscriptionInfo();
        } else if (E_RET_REDIRECT_WO_HE.equalsIgnoreCase(holaResponseValue)) {
            return getSubscriptionInfo_wo_he();
        }
        return null;
    }

    /**
     * Opens number entry in SendSMSInfo mode; the sending happens later from that screen, so the
     * return value is false.
     */
    public boolean startSendSMSAccountInfo() {
        mbContinue = false;
        holaRequestType = "SendSMSInfo";
        getUserMSIDN();
        return false;
    }

    /**
     * One Tariff element of a GetTariffs reply; every value, price and flags included, is kept as
     * the raw text of its element.
     */
    private class Tariffs {

        public Integer InnerReference;

        public String TariffReference;

        public String TariffID;

        public String Description;

        public String NumberOfDays;

        public String Tariff_price;

        public String Currency;

        public String AutoRenewable;

        public String AutoRenewableMandatory;

    }

    /**
     * Holder for cancellation details: subscription times, renewal, message and BillingPlan, as
     * plain strings.
     */
    public class CancelationInfo {

        public String AutoRenewal;
        public String CommenceTime;
        public String EndTime;
        public String BillingPlan;
        public String Msg;
        public String CancellationTime;
    }

    /**
     * Credentials and server addresses from LoginInformation plus subscription fields from
     * SubscriptionInformation; the date fields hold text produced by getLocalizedDate, which is
     * empty when parsing failed.
     */
    public class LoginInfo {
        public String Username;
        public String Password;
        public String ServerIP;
        public String SecServerIP;
        public String NAT;
        public String CommenceTime;
        public String EndTime;
        public String AutoRenewal;
        public String Msg;
        public String CancellationTime;
    }
}
