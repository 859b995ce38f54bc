package com.JalsaNo.Main;

import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The terms and conditions, opened from the tariff screen of the self-registration. It shows the
 * terms page kept in the assets; Back closes it.
 */
public class TermsAndConditionActivity extends AppCompatActivity {

    private static final String TERMS_PAGE = "file:///android_asset/terminos_condiciones_v02.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        setTitle(Html.fromHtml(getString(R.string.disclaimerTitle)));

        WebView termsPage = (WebView) findViewById(R.id.termsWebView);
        termsPage.loadUrl(TERMS_PAGE);
    }
}
