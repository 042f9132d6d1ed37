package com.sf.monarch.java.a.Simplex.P1;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sf.monarch.R;
import com.util.extensions.ActivityX;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Simplex card payment page. SendwyreConfirm opens it with extra "object_simplex": the reply of
 * Simplex.simplexBuyURL (the payment's form fields, payment_id among them) plus return_url,
 * return_url_fail and return_url_success. Every plain field of that object is posted as a form to
 * the checkout page inside the WebView. When the page sends the user on to one of the return
 * URLs, the screen tells the result and closes instead of loading it.
 */
public class SimplexWeb extends ActivityX {

    private static final String checkoutURL = "https://checkout.simplexcc.com/payments/new";

    private WebView webView;
    private JSONObject jsonObject;
    private ImageView iExit;
    private ProgressBar progressBar;
    private boolean isReturned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simplex_web);
        portraitMode();
        init();
        setupViews();
        setupWebView();
    }

    private void init() {
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("object_simplex"));
        }
        catch (Exception ex) {
            Log.e("", "::_ SimplexWeb | init exception " + ex.toString());
            jsonObject = new JSONObject();
        }
    }

    private void setupViews() {
        iExit = findViewById(R.id.iExit);
        iExit.setOnClickListener(onClickListener);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(webViewClient);
        webView.postUrl(checkoutURL, form().getBytes());
    }

    /**
     * Form body (application/x-www-form-urlencoded) of the object's strings, numbers and booleans;
     * nested objects and arrays are left out.
     */
    private String form() {
        StringBuilder body = new StringBuilder();
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject || value == JSONObject.NULL || value instanceof JSONArray) continue;
                if (body.length() > 0) body.append("&");
                body.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        catch (Exception ex) {
            Log.e("", "::_ SimplexWeb | form exception " + ex.toString());
        }
        return body.toString();
    }

    /**
     * True when url is one of the return URLs; the success and fail ones are checked before the
     * plain one, which they start with. Each closes the screen, the first two after telling the
     * result.
     */
    private boolean isReturnURL(String url) {
        if (url == null || isReturned) return isReturned;
        String success = jsonObject.optString("return_url_success");
        String fail = jsonObject.optString("return_url_fail");
        String back = jsonObject.optString("return_url");
        if (!success.isEmpty() && url.startsWith(success)) {
            isReturned = true;
            result("Purchase Complete", "Your card payment was accepted. The coins are sent to your wallet once the payment is processed.");
        }
        else if (!fail.isEmpty() && url.startsWith(fail)) {
            isReturned = true;
            result("Purchase Failed", "Your card payment did not go through. No coins were bought.");
        }
        else if (!back.isEmpty() && url.startsWith(back)) {
            isReturned = true;
            finish();
        }
        return isReturned;
    }

    private void result(String title, String message) {
        runOnUiThread(() -> {
            webView.stopLoading();
            progressBar.setVisibility(View.GONE);
            AlertDialog.Builder builder = alertBuilder();
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", (dialog, which) -> finish());
            builder.show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return isReturnURL(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A redirect after the form post may not pass through shouldOverrideUrlLoading.
            if (isReturnURL(url)) {
                view.stopLoading();
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.iExit:
                finish();
                break;
        }
    };
}
