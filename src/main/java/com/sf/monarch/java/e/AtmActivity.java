/*
 * Hosts a WebView that loads the bundled atm.html page, passes it a JSON object taken from the
 * launching Intent, and lets the page pick an image file. onCreate runs init first, which parses
 * the Intent extra into jsonObject, then binds the toolbar icons, then configures the WebView and
 * starts loading the page. When the first page finishes loading, the WebViewClient calls the
 * page's simplexObject function with that JSON. The chrome client stores the page's upload
 * callback in one of two fields before opening a system chooser, and onActivityResult later
 * completes that callback.
 */
package com.sf.monarch.java.e;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sf.monarch.R;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

public class AtmActivity extends ActivityX {
    private WebView webView;
    private JSONObject jsonObject;
    private ImageView iExit, iRefresh, iForward, iBackward;
    private ProgressBar progressBar;
    /**
     * Set on the first onPageFinished so the JSON is sent to the page only once, even after
     * reloads or in-page navigation.
     */
    private boolean isLoaded = false;
    /**
     * Upload callback from the pre-Lollipop openFileChooser overloads; onActivityResult completes
     * it with the picked Uri or null.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Upload callback from onShowFileChooser; onActivityResult completes it with a one-element
     * array or null.
     */
    private ValueCallback<Uri[]> valueCallback_lollipop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_web);
        portraitMode();
        // init must run before setupWebView starts the load, so jsonObject is ready when
        // onPageFinished reads it.
        init();
        setupViews();
        setupWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        try {
            // The empty object is assigned first so that, if reading or parsing the extra throws,
            // jsonObject is still non-null and the page receives {} instead of the injection
            // failing.
            jsonObject = new JSONObject();
            jsonObject = new JSONObject(getIntent().getStringExtra("object_simplex"));
        }
        catch (Exception ex) {
            Log.e("", "::_ MonarchPayWebActivity | init exception " + ex.toString());
        }
    }

    private void setupViews() {
        iExit = findViewById(R.id.iExit2);
        iExit.setOnClickListener(onClickListener);
        iRefresh = findViewById(R.id.iRefresh);
        iRefresh.setOnClickListener(onClickListener);
        iBackward = findViewById(R.id.iBackward);
        iBackward.setOnClickListener(onClickListener);
        iForward = findViewById(R.id.iForward);
        iForward.setOnClickListener(onClickListener);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.enableSmoothTransition();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setLoadWithOverviewMode(true);
        // The WebView may still use file and content URLs, but scripts on file pages may not read
        // other file URLs or any other origin.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Remote content debugging is turned on only from KitKat on, and only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("file:///android_asset/atm.html");
    }

    private static boolean isNavigable(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith("/android_asset/") && !path.contains("..");
        }
        return !"content".equalsIgnoreCase(scheme);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onShowFileChooser (and so valueCallback_lollipop) is used from Lollipop on
        if (data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                valueCallback_lollipop.onReceiveValue(new Uri[]{data.getData()});
            }
            else {
                valueCallback.onReceiveValue(data.getData());
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                valueCallback_lollipop.onReceiveValue(null);
            }
            else {
                valueCallback.onReceiveValue(null);
            }
        }
    }

    WebChromeClient webChromeClient = new WebChromeClient() {
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            valueCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 101);
        }

        public void openFileChooser(ValueCallback< Uri > uploadFile, String mimeType) {
            valueCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 101);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String mimeType, String acceptType) {
            valueCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 101);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            valueCallback_lollipop = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 101);

            return true;
        }
    };

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isNavigable(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(final WebView webView, String url) {
            try {
                progressBar.setVisibility(View.GONE);
                if (!isLoaded) {
                    isLoaded = true;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:simplexObject("+jsonObject.toString()+");", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.e("", "::_ MonarchPayWebActivity | evaluateJavascript | value " + value);
                            }
                        });
                    }
                    else {
                        webView.loadUrl("javascript:simplexObject(" + jsonObject.toString() + ");");
                    }
                }
            }
            catch (Exception ex) {
                Log.e("", "::_ MonarchPayWebActivity | onPageFinished | exception " + ex.toString());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        // Back and forward move only when the history allows, so taps at either end do nothing.
        // Exit finishes the activity, and refresh reloads the current page.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iBackward:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    break;
                case R.id.iExit2:
                    finish();
                    break;
                case R.id.iForward:
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                    break;
                case R.id.iRefresh:
                    webView.reload();
                    break;
            }
        }
    };
}
