package com.JalsaNo.Main.ArchiverPackage.Model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the archiver's /getApplicationList answer: the applications the kiosk allows.
 */
public class ApplicationInformation {
    public List<AppList> whiteAppForKisokList = new ArrayList<>();

    /**
     * One allowed application. toString gives its JSON object, so the text of a list of them is a
     * JSON array, the form in which the kiosk whitelist is stored and read back.
     */
    public static class AppList {
        public String name;
        public String packageName;
        public String versionName;

        public AppList() {
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("name", name == null ? "" : name);
                json.put("packageName", packageName == null ? "" : packageName);
                json.put("versionName", versionName == null ? "" : versionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
