/*
 * Hosts a WebView that runs a bundled page, then swaps it for a second view once the page reports
 * a session. The page reaches Java through a bridge object registered under the name MonarchPay,
 * which calls into the listener below. The listener stores the session statically, cross-fades
 * webView out and vView in, and asks the pager activity to reveal its save control. Tapping that
 * control comes back through onEditPressed, which reverses the fade and reloads the page. The
 * static fragment reference must be set before the bridge is built.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.util.classes.Anim;
import com.util.extensions.FragmentX;

public class MonarchPayKycP5Fragment extends FragmentX
{
    // Views //

    private Button bNext;

    private View vView;
    private WebView webView;

    // Variables //

    private boolean isLoaded = false;

    // Interface //

    public interface Listener { void onExit(); void bankSession(String session); void onEditPressed(); }

    // Initialization //

    public static Fragment fragment;
    /**
     * Holds the last value the page passed to bankSession, including null, and is read through
     * getSession; being static, it outlives this fragment instance.
     */
    public static String session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_monarchpay_kyc_fragment5, container, false);

        // init must run before setupWebView, because the bridge is built from the static fragment
        // field rather than from this; in the other order the bridge would get null or a stale
        // instance.
        init();
        setupViews(view);
        setupWebView();

        return view;
    }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onResume(){super.onResume(); }

    @Override
    public void onPause(){ super.onPause(); }

    @Override
    public void onStop(){ super.onStop(); }

    /**
     * Clears the static reference only if it still points at this instance, so destroying an older
     * fragment never wipes a newer one.
     */
    @Override
    public void onDestroy(){ if(fragment == this) fragment = null; super.onDestroy(); }

    private void init()
    {
        fragment = this;
    }

    private void setupViews(View view)
    {
        bNext = view.findViewById(R.id.bNext);

        bNext.setOnClickListener(onClickListener);

        vView = view.findViewById(R.id.vView);
        webView = view.findViewById(R.id.webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        WebSettings settings = webView.getSettings();
        {
            settings.enableSmoothTransition();

            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setLoadWithOverviewMode(true);
            // The bundled page may read files and content providers, but file URLs cannot reach
            // other files or other origins, because of the two false settings below.
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // Remote WebView debugging is turned on only on API 19 or later, and only when the app is
        // built debuggable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true);

        // The bridge receives the static fragment set in init, and page JavaScript sees it under
        // the name MonarchPay.
        webView.addJavascriptInterface(new MonarchPayKycP5JavascriptFragment(MonarchPayKycP5Fragment.fragment), "MonarchPay");

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        // Each call to setupWebView reloads the bundled index page, so onExit and onEditPressed
        // use this method to restart the page.
        webView.loadUrl("file:///android_asset/index.html");
    }

    // Listener //

    Listener listener = new Listener()
    {
        @Override
        public void onExit()
        {
            // Waits 400 ms on a worker thread, then reruns setupWebView on the UI thread to reload
            // the page. It does nothing if the fragment has been detached by then.
            AsyncTask.execute(new Runnable() { @Override public void run() { sleep(400);
            Activity activity = getActivity(); if(activity == null) return;
            activity.runOnUiThread(new Runnable() { @Override public void run() {

            setupWebView();

            }});}});
        }

        @Override
        public void bankSession(final String session)
        {
            // Stored before any UI work, so getSession reflects the latest call even when the
            // session is null and no view changes.
            MonarchPayKycP5Fragment.session = session;

            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null session only updates the static field; the WebView stays on screen.
                    if(session != null)
                    {
                        vView.setVisibility(View.VISIBLE);

                        Anim.fade(getActivity(), webView, 1.0f, 0.0f, 400, 0);
                        Anim.fade(getActivity(), vView, 0.0f, 1.0f, 400, 0);

                        // The WebView is set to GONE 500 ms later, after its 400 ms fade has
                        // finished, so it no longer takes part in layout.
                        AsyncTask.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                FragmentX.sleep(500);

                                Activity activity = getActivity();
                                if(activity == null) return;

                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        webView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });

                        ((MonarchPayKycPagerActivity) MonarchPayKycPagerActivity.activity).animateConfirm();
                    }
                }
            });
        }

        @Override
        public void onEditPressed()
        {
            // Reverses bankSession. The WebView is made visible first so its fade-in can be seen.
            // onExit then reloads the page 400 ms later, and vView is set to GONE after 500 ms,
            // once its fade-out is done.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.setVisibility(View.VISIBLE);

                    Anim.fade(getActivity(), vView, 1.0f, 0.0f, 400, 0);
                    Anim.fade(getActivity(), webView, 0.0f, 1.0f, 400, 0);

                    onExit();

                    AsyncTask.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FragmentX.sleep(500);

                            Activity activity = getActivity();
                            if(activity == null) return;

                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    vView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            });
        }
    };

    // OnClickListener //

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch(view.getId())
            {
                case R.id.bNext:
                {
                    // Opens the confirm step as a separate activity on top of the pager.
                    startActivity(new Intent(getActivity(), MonarchPayKycP6ConfirmActivity.class));
                    break;
                }
                case R.id.ivBack:
                {
                    getActivity().onBackPressed();
                    break;
                }
            }
        }
    };

    // WebView Client //

    WebViewClient webViewClient = new WebViewClient()
    {
        @SuppressLint("LongLogTag")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.e("", "::_ MonarchPayFragment 5 | shouldOverrideUrlLoading " + view + " " + url);

            // Every branch returns true, so the WebView never navigates on its own. Asset URLs are
            // loaded again into this same view. Any other URL is handed to an external ACTION_VIEW
            // activity, and a failure there, such as no activity to handle it, is only logged.
            if(isAssetUrl(url))
            {
                view.loadUrl(url);

                return true;
            }

            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch(Exception exception)
            {
                Log.e("", "::_ MonarchPayFragment 5 | shouldOverrideUrlLoading exception " + exception.toString());
            }

            return true;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onPageFinished(WebView view, String url)
        {
            try
            {
                Log.e("", "::_ MonarchPayFragment 5 | onPageFinished " + view + " " + url);
            }
            catch(Exception exception)
            {
                Log.e("", "::_ MonarchPayFragment 5 | onPageFinished exception " + exception.toString());
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            try
            {
                Log.e("", "::_ MonarchPayFragment 5 | onReceivedError " + view + " " + errorCode + " " + description + " " + failingUrl);
            }
            catch(Exception exception)
            {
                Log.e("", "::_ MonarchPayWebActivity | onReceivedError exception " + exception.toString());
            }
        }
    };

    static boolean isAssetUrl(String url)
    {
        if(url == null) return false;

        Uri uri = Uri.parse(url);
        String path = uri.getPath();

        return "file".equalsIgnoreCase(uri.getScheme())
                && (uri.getAuthority() == null || uri.getAuthority().isEmpty())
                && path != null
                && path.startsWith("/android_asset/")
                && !uri.getPathSegments().contains("..");
    }

    public static String getSession() { return session; }
}
