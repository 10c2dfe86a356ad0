/*
 * Builds a panel that shows a web page inside the 3D scene. The layout is inflated into a
 * GVRViewSceneObject. Its init callback fills the URL label, configures a WebView and loads
 * NixWebView.url. Its start-rendering callback sizes and places the panel and attaches it as a
 * child of this object. The back button finishes the activity held in NixWebView.nixWebView, and
 * link clicks go through the inner WebViewClient so navigation stays in the same WebView.
 */
package com.zenvetra.vr;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.gearvrf.GVRContext;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.IViewEvents;
import org.gearvrf.scene_objects.GVRViewSceneObject;

public class NixWebViewScene extends GVRSceneObject {

    /**
     * Created as a field initializer, so it runs after the superclass constructor has stored the
     * context that getGVRContext() returns; the panel is not attached until onStartRendering adds
     * it.
     */
    GVRViewSceneObject webViewSceneObject = new GVRViewSceneObject(getGVRContext(), R.layout.nix_web_view, new IViewEvents() {
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onInitView(GVRViewSceneObject gvrViewSceneObject, View view) {
            final TextView urlText = view.findViewById(R.id.url);
            WebView webView = view.findViewById(R.id.webview);
            Button back=view.findViewById(R.id.back_webview);
            // The URL is read from a static field when the view is initialized, so that field must
            // hold the target page before this callback runs.
            String url=NixWebView.url;
            urlText.setText(url);
            webView.setWebViewClient(new NixWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setAllowFileAccess(true);
            webView.loadUrl(NixWebView.url);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NixWebView.nixWebView.finish();
                }
            });

        }

        @Override
        public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {
            // The scale enlarges the panel five times in x and y and leaves its depth at 1, so it
            // stays a flat sheet.
            webViewSceneObject.getTransform().setScale(5.0f,5.0f,1.0f);
            webViewSceneObject.getTransform().setPosition(0.0f, 0.0f, 0.0f);
            webViewSceneObject .getTransform().setRotationByAxis(-10.0f, 0.0f, 0.0f, 0.0f);
            webViewSceneObject.setTextureBufferSize(1024);
            webViewSceneObject.setFocusedView(view);
            // The child is added only here, once the view is ready to render, so nothing of this
            // panel is in the scene before that point.
            addChildObject(webViewSceneObject);
        }
    });

    public NixWebViewScene(GVRContext gvrContext) {
        super(gvrContext);
    }

    private class NixWebViewClient extends WebViewClient {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loading the requested URL itself and returning true keeps every followed link inside
            // this WebView instead of passing it to another app.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        /**
         * The body is empty, so a failed load triggers no action in this scene.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }
    }

}
