/*
 * Keeps an organization branding config as org_config.json in the app's external files folder,
 * with a bundled raw resource of the same name as the default. A lazily created singleton holds
 * the Context passed to the latest getInstance call, and getLocalJson and replaceJsonFile read the
 * bundled resource through it. checkForLocalReplace compares the bundled and external copies and
 * seeds the external file when it is absent. setBrandingFromServer merges server client info with
 * the current config and rewrites the file. After writing, OrganizationBranding is reinitialized
 * and, when a JalsaNoMain instance exists, the branding can be applied to it.
 */
package com.JalsaNo.Main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.ArchiverPackage.Model.ClientInfo;
import com.JalsaNo.Main.ui.LocalImage;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.OrganizationBranding;
import com.JalsaNo.permission.MTPermissionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class MTBranding {

    private static MTBranding mtBranding;
    /**
     * Overwritten on every getInstance call, so resource reads use whichever context was passed
     * last.
     */
    private static Context mContext;

    public static boolean allowBranding;

    /**
     * Reads a color resource id through getString, which the annotation keeps lint from flagging.
     * Returns null when there is no JalsaNoMain instance, and callers then keep their previous
     * value.
     */
    @SuppressLint("ResourceType")
    private String getHexFromInt(int id) {
        if (JalsaNoMain.getInstance() != null) {
            return JalsaNoMain.getInstance().getResources().getString(id);
        } else {
            return null;
        }
    }

    /**
     * Every call replaces the shared context, including calls after the singleton already exists.
     */
    public static MTBranding getInstance(Context con) {
        mContext = con;
        if (mtBranding == null) {
            mtBranding = new MTBranding();
        }
        return mtBranding;
    }

    private String getURLForResource(int resourceId) {
        return Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" +
                resourceId).toString();
    }

    /**
     * Runs only with storage permission. replaceJsonFile copies only when no external file exists;
     * otherwise it only reinitializes and applies branding. IOExceptions are printed and
     * swallowed.
     */
    public void checkForLocalReplace() {
        if (MTPermissionManager.INSTANCE.checkStoragePermission()) {
            try {
                JSONObject local = getLocalJson();
                JSONObject external = getExternalJson();
                if (isNeedToReplaceJson(local, external)) {
                    replaceJsonFile(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteOldUserBrandingData() {
        File Folder = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME.toString());
        // Individual delete failures are ignored. Any exception, including a null folder, is only
        // logged.
        try {
            if (Folder.exists()) {
                File json = new File(Folder.getPath(), "org_config.json");
                if (json.exists()) {
                    json.delete();
                }
                File splash = new File(Folder.getPath(), "splash.png");
                if (splash.exists()) {
                    splash.delete();
                }
            }
        } catch (Exception e) {
            Log.e("PTT", "Exception while deleting file " + e.getMessage());
        }
    }

    /**
     * Returns null when the file is missing or its text is not valid JSON, while read errors
     * propagate to the caller.
     */
    public JSONObject getExternalJson() throws IOException {
        File Folder = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME.toString());
        File brandingFile = new File(Folder.getPath(), "org_config.json");
        if (brandingFile.exists()) {
            FileInputStream stream = new FileInputStream(brandingFile);
            String jString;
            try {
                FileChannel fc = stream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset,
                // whereas getLocalJson decodes the bundled copy as UTF-8.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                jString = Charset.defaultCharset().decode(bb).toString();
            } finally {
                // Closed before parsing, so a JSON error cannot leak the stream.
                stream.close();
            }
            try {
                JSONObject jObject = new JSONObject(jString);
                return jObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Copies the bundled resource into a string in 1024-char chunks. Any failure, including a read
     * or parse error, yields null.
     */
    public JSONObject getLocalJson() {
        JSONObject jObject = null;
        try {
            InputStream stream = mContext.getResources().openRawResource(R.raw.org_config);


            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(stream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                stream.close();
            }

            String jString = writer.toString();
            jObject = new JSONObject(jString);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jObject;
    }

    /**
     * Returns false only when both objects exist, their last_updated values match ignoring case,
     * OrganizationBranding has a config, and local color equals that config's color ignoring case.
     * A missing key throws JSONException and falls through to true. Example: both last_updated
     * "5", local color "#ff0000", config color "#FF0000" gives false.
     */
    public boolean isNeedToReplaceJson(JSONObject local, JSONObject external) {
        try {
            if (local != null && external != null) {
                if (local.getString("last_updated").equalsIgnoreCase(external.getString("last_updated"))) {
                    if (OrganizationBranding.Companion.getInstance().getConfig() != null) {
                        if (local.getString("color").equalsIgnoreCase(OrganizationBranding.Companion.getInstance().getConfig().getColor())) {
                            Log.v("PTT", "update time is same so no need to replace json");
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void replaceJsonFile(boolean isDirectlyApply) throws IOException {
        File Folder = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME.toString());
        // With no external files folder, nothing is copied and branding is not reinitialized.
        if (Folder == null) {
            return;
        }
        if (!Folder.exists()) {
            Folder.mkdirs();
        }
        String fullPath = Folder.getPath() + "/org_config.json";
        File file = new File(fullPath);
        // An existing file is never overwritten, so this only seeds the default config.
        if (!file.exists()) {
            int size;
            byte[] buffer = new byte[1024];

            // Copy the bundled default config to external storage
            InputStream stream = mContext.getResources().openRawResource(R.raw.org_config);
            FileOutputStream out = new FileOutputStream(fullPath);
            try {
                // Copies until read returns -1 (end of stream), since read never returns 0 for a
                // non-empty buffer.
                while ((size = stream.read(buffer)) > 0) {
                    out.write(buffer, 0, size);
                }
            } finally {
                stream.close();
                out.close();
            }
        }
        // Reinitialization happens whether or not a copy was made. Applying to the UI waits for
        // isDirectlyApply.
        if (JalsaNoMain.getInstance() != null) {
            OrganizationBranding.Companion.getInstance().init(JalsaNoMain.getInstance().getApplication());
            if (isDirectlyApply) {
                JalsaNoMain.getInstance().setBranding();
            }
        }
    }

    public void setBrandingFromServer(ClientInfo clientInfo) {
        String contactName, contactNumber;
        try {
            JSONObject json = getExternalJson();
            // Falls back to the bundled config. If both are null, the optString calls below throw
            // and end in the generic catch.
            if (json == null) {
                json = getLocalJson();
            }

            JSONObject final_json = new JSONObject();
            String color;
            String sec_color;

            // A non-blank server value wins; otherwise the value from the current config file is
            // used. The same rule holds for sec_color and name.
            if (clientInfo.getColor().trim().length() > 0) {
                color = clientInfo.getColor();
            } else {
                color = json.optString("color");
            }

            if (clientInfo.getSec_color().trim().length() > 0) {
                sec_color = clientInfo.getSec_color();
            } else {
                sec_color = json.optString("sec_color");
            }

            if (clientInfo.getName().trim().length() > 0) {
                contactName = clientInfo.getName();
            } else {
                contactName = json.optString("name");
            }

            // Despite the variable name, this is the server's last_updated value, written to the
            // "last_updated" key below.
            contactNumber = clientInfo.getLast_updated();

            boolean override_branding_name = clientInfo.override_branding_name;
            boolean override_branding_color1 = clientInfo.override_branding_color1;
            boolean override_branding_color2 = clientInfo.override_branding_color2;
            boolean override_branding_image = clientInfo.override_branding_image;

            // The image override flag is stored through LocalImage, while the other three flags
            // are applied directly to the JSON here.
            new LocalImage(mContext).setValue(override_branding_image);

            // Without the override flag, the server or file color is replaced by the app's own
            // color resource when it can be read.
            if (override_branding_color1) {
                final_json.put("color", color);
            } else {
                if (getHexFromInt(R.color.actionBarTitleBGColor) != null) {
                    color = getHexFromInt(R.color.actionBarTitleBGColor);
                }
                final_json.put("color", color);
            }

            if (override_branding_color2) {
                final_json.put("sec_color", sec_color);
            } else {
                if (getHexFromInt(R.color.new_design_bold) != null) {
                    sec_color = getHexFromInt(R.color.new_design_bold);
                }
                final_json.put("sec_color", sec_color);
            }


            if (override_branding_name) {
                final_json.put("name", contactName);
            } else {
                // Without the name override, the app's name string is written instead.
                final_json.put("name", mContext.getString(R.string.app_name));
            }


            final_json.put("last_updated", contactNumber);


            // The new JSON is passed as the first argument, so the write is skipped only when
            // last_updated matches the stored file and the new color matches the currently loaded
            // config color.
            if (!isNeedToReplaceJson(final_json, json)) {
                return;
            }

            String final_content = final_json.toString();
            File Folder = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME.toString());
            if (!Folder.exists()) {
                // A failed mkdirs is only logged. The FileOutputStream below then throws and is
                // caught at the end.
                if (!Folder.mkdirs()) {
                    Log.v("PTT", "Archiver Not able to create the file");
                }
            }
            String WORKING_FOLDER = Folder.getPath() + "/org_config.json";

            FileOutputStream fOut = new FileOutputStream(WORKING_FOLDER);
            try {
                if (final_content != null) {
                    // Overwrites the whole file, encoded with the platform default charset.
                    fOut.write(final_content.getBytes());
                }
            } finally {
                fOut.close();
            }
            // Unlike replaceJsonFile, this path always applies the branding when a JalsaNoMain
            // instance exists.
            if (JalsaNoMain.getInstance() != null) {
                OrganizationBranding.Companion.getInstance().init(JalsaNoMain.getInstance().getApplication());
                JalsaNoMain.getInstance().setBranding();
            }

        } catch (FileNotFoundException e) {
            Log.v("PTT", "Archiver Exception " + e.toString());
        } catch (Exception e) {
            Log.v("PTT", "Archiver Exception " + e.toString());
        }
    }
}
