/*
 * Activity that reads a URL from its launch intent into a static field, publishes itself
 * statically, and then hands rendering to an EventsMainWebView through setMain.
 */
package com.zenvetra.vr;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.gearvrf.GVRActivity;

public class NixWebView extends GVRActivity {
    private EventsMainWebView mMain;
    public static NixWebViewScene webViewGallery;
    public static String url;
    public static NixWebView nixWebView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the launch intent to carry data; the URL is stored statically before the scene
        // is created, so it is already set when the scene starts.
        url = getIntent().getData().toString();
        nixWebView = this;
        showMainGVRF();
    }

    private void showMainGVRF() {
        try {
            mMain = new EventsMainWebView();
            // gvr.xml names the framework settings file used for this activity; any failure is
            // printed and no scene is set.
            setMain(mMain, "gvr.xml");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
