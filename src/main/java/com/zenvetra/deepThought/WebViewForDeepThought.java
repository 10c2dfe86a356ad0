/*
 * Opens the self-service login page for the configured server and customer. On API 16 and above,
 * when Chrome is installed and a Custom Tabs package is found, the page opens in a Chrome Custom
 * Tab and this activity finishes. Every other case, including an exception while launching the
 * tab, loads the page into the activity's own WebView. That WebView shows a progress bar and a
 * main-frame error message, and the Up button opens MainFrm.
 */
package com.zenvetra.deepThought;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallaren.common.tool.Logger;
import com.zenvetra.MainFrm;
import com.zenvetra.R;
import com.zenvetra.Settings;
import com.zenvetra.enterpriseppstore.chrome_custom_tab_manager.CustomTabsHelper;
import com.zenvetra.enterpriseppstore.util.AppsManager;
import com.zenvetra.enterpriseppstore.util.Const;
import com.zenvetra.enterpriseppstore.util.Utility;

import java.net.MalformedURLException;
import java.net.URL;

public class WebViewForDeepThought extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Built in init and read by both the Custom Tab path and the WebView fallback.
     */
    String url;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_screen);
        init();
    }

    private void init() {
        url = Settings.HttpHeader()+Settings.Server()+"/console/SSP/ssplogin?customerId="+ Settings.CustomerID()+"&action=validate";
        launchView();
    }

    private void launchView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            launchInChromeCustomTab();
        } else {
            loadUrlToOwnWebView(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar starts MainFrm as a new activity before the default handling runs.
        if (item.getItemId() == android.R.id.home) {
            Intent _intent = new Intent(WebViewForDeepThought.this,MainFrm.class);
            startActivity(_intent);
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrlToOwnWebView(String _pageURL) {
        // Sets the layout again, because this method is also reached as a fallback from
        // launchInChromeCustomTab.
        setContentView(R.layout.web_view_screen);
        setTitle("Deep Thought");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        final TextView textViewError = findViewById(R.id.textViewError);

        Logger.logEntering();
        try {
            try {
                // The URL is parsed only to validate it. A malformed URL shows the load error and
                // returns before the WebView is configured.
                new URL(_pageURL);
            } catch (MalformedURLException e) {
                textViewError.setVisibility(View.VISIBLE);
                textViewError.setText(getString(R.string.page_load_error));
                Logger.logError(e);
                Logger.logExiting();
                return;
            }
            webView.setWebViewClient(new WebViewClient());
            getCookieObject().setAcceptCookie(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient()
            {

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    // Progress runs from 0 to 100. The bar hides at 100 and reappears when a later
                    // load reports lower progress.
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100)
                    {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    else if (progressBar.getVisibility() == View.INVISIBLE)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only failures of the page itself show a message. Errors in images, scripts
                    // and other subresources are ignored.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    textViewError.setVisibility(View.VISIBLE);
                    if(Utility.isNetworkAvailableAndConnected(WebViewForDeepThought.this)) {
                        textViewError.setText(getString(R.string.page_load_error));
                    } else {
                        textViewError.setText(getString(R.string.network_warning));
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Hides any error left from an earlier load as soon as a new page starts.
                    textViewError.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);

                }
            });
            webView.loadUrl(_pageURL);
            // Makes the bar visible before the first progress callback arrives.
            progressBar.setVisibility(View.VISIBLE);

        } catch(Exception e) {
            Logger.logError(e);
        }
        Logger.logExiting();
    }

    public CookieManager getCookieObject()
    {
        try
        {
            // Initialises the sync manager before fetching the cookie manager. Any exception here
            // makes the method return null.
            CookieSyncManager.createInstance(WebViewForDeepThought.this);
            return CookieManager.getInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void launchInChromeCustomTab() {
        if(AppsManager.isPackageExisted("com.android.chrome",getApplicationContext())){
            Logger.logEntering();
            try {
                String packageName = CustomTabsHelper.getPackageNameToUse(getApplicationContext());
                if (packageName != null) {
                    getCookieObject().setAcceptCookie(true);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setShowTitle(true);
                    builder.enableUrlBarHiding();

                    Intent actionIntent = new Intent(Const.eam_web_app_button_action);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(WebViewForDeepThought.this, 100, actionIntent, 0);
                    CustomTabsIntent customTabsIntent=builder.build();
                    customTabsIntent.intent.setPackage(packageName);
                    customTabsIntent.launchUrl(this, Uri.parse(url));
                    // Removes this activity once the tab is launched, so Back from the tab does
                    // not return to an empty screen.
                    finish();
                }
                else
                {
                    loadUrlToOwnWebView(url);
                }
            } catch (Exception e) {
                Logger.logError(e);
                e.printStackTrace();
                // Any failure while building or launching the tab falls back to the in-app WebView
                // with the same URL.
                loadUrlToOwnWebView(url);
                Logger.logExiting();
            }
        }
        else
        {
            loadUrlToOwnWebView(url);
        }

    }
}
