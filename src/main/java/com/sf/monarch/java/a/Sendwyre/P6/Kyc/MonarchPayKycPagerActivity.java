/*
 * Hosts the identity-check steps in a ViewPager and keeps a row of five numbered bubbles and
 * captions in step with the page being shown. Page changes in this class come from setCurrentItem
 * calls, such as the back button, which steps down one page at a time. Scroll progress drives
 * caption alpha, the lit bubble layers and bubble text color. Views and the activity itself are
 * held in static fields, so the static animateViewPager and code in the step fragments can reach
 * them. Results and callbacks are routed to step fragments through their static fragment fields: a
 * picked image goes to the P4 step, and the save control goes to the P5 step.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.sf.monarch.R;
import com.util.classes.Anim;
import com.util.designable.ViewPagerX;
import com.util.extensions.FragmentActivityX;

public class MonarchPayKycPagerActivity extends FragmentActivityX
{
    // Views //

    private ImageView iBack;

    /**
     * Static so the static animateViewPager can reach them; each activity instance overwrites them
     * in setupLayout, so they refer to the most recently created layout.
     */
    public static View vBubble;
    public static View vBubble2;
    public static View vBubble3;
    public static View vBubble4;
    public static View vBubble5;

    public static View vBubbleLit;
    public static View vBubble2Lit;
    public static View vBubble3Lit;
    public static View vBubble4Lit;
    public static View vBubble5Lit;

    public static TextView tBubble;
    public static TextView tBubble2;
    public static TextView tBubble3;
    public static TextView tBubble4;
    public static TextView tBubble5;

    public static ViewPagerX viewPager;

    private TextView tText;
    private TextView tText2;
    private TextView tText3;
    private TextView tText4;
    private TextView tText5;

    private Button bNext;

    /**
     * Static because animateViewPager is static; it is shown while the bubble animation runs and
     * hidden at its end.
     */
    private static View vBlocker;
    private View vSave;

    // Static Variables //

    public static Activity activity;

    // Initialization //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_kyc_pager);
        setActivityOrientation();

        // Stores this activity in the static field first; animateViewPager posts through it, and
        // the P5 fragment casts it to call animateConfirm.
        init();
        setupLayout();
        setupPagerAdapter();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Closes this pager when the finish activity's static flag is set, so returning here after
        // the flow has completed does not leave the steps on screen.
        if(MonarchPayKycP7FinishActivity.isFinished) finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        hideKeyboard();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Drops the static bitmap and path the camera activity left, so they do not outlive the
        // pager.
        if (MonarchPayKycCameraActivity.bitmap != null) MonarchPayKycCameraActivity.bitmap = null;
        if (MonarchPayKycCameraActivity.string_path != null) MonarchPayKycCameraActivity.string_path = null;
    }

    private void init()
    {
        activity = this;
    }

    private void setupLayout()
    {
        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        tBubble = findViewById(R.id.tBubble);
        tBubble2 = findViewById(R.id.tBubble2);
        tBubble3 = findViewById(R.id.tBubble3);
        tBubble4 = findViewById(R.id.tBubble4);
        tBubble5 = findViewById(R.id.tBubble5);

        tText = findViewById(R.id.tText);
        tText2 = findViewById(R.id.tText2);
        tText3 = findViewById(R.id.tText3);
        tText4 = findViewById(R.id.tText4);
        tText5 = findViewById(R.id.tText5);

        vSave = findViewById(R.id.vSave);
        vSave.setOnClickListener(onClickListener);

        vBlocker = findViewById(R.id.vBlocker);

        vBubble = findViewById(R.id.vBubble);
        vBubble2 = findViewById(R.id.vBubble2);
        vBubble3 = findViewById(R.id.vBubble3);
        vBubble4 = findViewById(R.id.vBubble4);
        vBubble5 = findViewById(R.id.vBubble5);

        vBubbleLit = findViewById(R.id.vBubbleLit);
        vBubble2Lit = findViewById(R.id.vBubble2Lit);
        vBubble3Lit = findViewById(R.id.vBubble3Lit);
        vBubble4Lit = findViewById(R.id.vBubble4Lit);
        vBubble5Lit = findViewById(R.id.vBubble5Lit);
    }

    private void setupPagerAdapter()
    {
        viewPager = findViewById(R.id.vPager);
        viewPager.setAdapter(new MonarchPayKycViewPagerAdapter(getSupportFragmentManager()));

        // With a limit of 5, pages up to five positions from the current one stay created, so step
        // fragments such as the P5 WebView keep their state while the user moves between steps.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPagingEnabled(false);
        viewPager.setScrollDurationFactor(2.5d);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Animate //

    public void animateConfirm()
    {
        // Posting through runOnUiThread lets worker threads call this; when the caller is already
        // on the UI thread, as the P5 fragment is, the runnable runs at once. Any exception is
        // swallowed.
        try
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Anim.fade(MonarchPayKycPagerActivity.this, vSave, 0.0f, 1.0f, 300, 150);

                    vSave.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (Exception ignored) {}
    }

    /**
     * Shows the blocker, then hides all fifteen bubble views with zero-length fades. After 750 ms
     * it fades them back in, passing 250/0, 350/100, 450/200, 550/300 and 650/400 for the five
     * bubbles, so each later bubble gets 100 more in both values and starts after the one before
     * it. The blocker is hidden 500 ms after the fade-in begins, while the later bubbles are still
     * fading. Exceptions on the outer thread are ignored.
     */
    public static void animateViewPager()
    {
        vBlocker.setVisibility(View.VISIBLE);

        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Anim.fade(vBubble, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubbleLit, 1.0f, 0.0f, 0, 0);
                            Anim.fade(tBubble, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble2, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble2Lit, 1.0f, 0.0f, 0, 0);
                            Anim.fade(tBubble2, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble3, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble3Lit, 1.0f, 0.0f, 0, 0);
                            Anim.fade(tBubble3, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble4, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble4Lit, 1.0f, 0.0f, 0, 0);
                            Anim.fade(tBubble4, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble5, 1.0f, 0.0f, 0, 0);
                            Anim.fade(vBubble5Lit, 1.0f, 0.0f, 0, 0);
                            Anim.fade(tBubble5, 1.0f, 0.0f, 0, 0);

                            AsyncTask.execute(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        Thread.sleep(750);

                                        activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Anim.fade(vBubble, 0.0f, 1.0f, 250, 0);
                                                Anim.fade(vBubbleLit, 0.0f, 1.0f, 250, 0);
                                                Anim.fade(tBubble, 0.0f, 1.0f, 250, 0);
                                                Anim.fade(vBubble2, 0.0f, 1.0f, 350, 100);
                                                Anim.fade(vBubble2Lit, 0.0f, 1.0f, 350, 100);
                                                Anim.fade(tBubble2, 0.0f, 1.0f, 350, 100);
                                                Anim.fade(vBubble3, 0.0f, 1.0f, 450, 200);
                                                Anim.fade(vBubble3Lit, 0.0f, 1.0f, 450, 200);
                                                Anim.fade(tBubble3, 0.0f, 1.0f, 450, 200);
                                                Anim.fade(vBubble4, 0.0f, 1.0f, 550, 300);
                                                Anim.fade(vBubble4Lit, 0.0f, 1.0f, 550, 300);
                                                Anim.fade(tBubble4, 0.0f, 1.0f, 550, 300);
                                                Anim.fade(vBubble5, 0.0f, 1.0f, 650, 400);
                                                Anim.fade(vBubble5Lit, 0.0f, 1.0f, 650, 400);
                                                Anim.fade(tBubble5, 0.0f, 1.0f, 650, 400);

                                                AsyncTask.execute(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            Thread.sleep(500);

                                                            activity.runOnUiThread(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    vBlocker.setVisibility(View.GONE);
                                                                }
                                                            });
                                                        }
                                                        catch(Exception ignored) {}
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    catch(InterruptedException ignored) {}
                                }
                            });
                        }
                    });
                }
                catch(Exception ignored) {}
            }
        });
    }

    // OnClickListener //

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch(view.getId())
            {
                case R.id.iBack:
                {
                    // From pages 1 to 5, moves back one page with a smooth scroll; for example,
                    // from page 3 it goes to 2. On page 0, or any other index, it falls back to
                    // the activity's own back behavior.
                    if (viewPager.getCurrentItem() == 5) viewPager.setCurrentItem(4, true);
                    else if (viewPager.getCurrentItem() == 4) viewPager.setCurrentItem(3, true);
                    else if (viewPager.getCurrentItem() == 3) viewPager.setCurrentItem(2, true);
                    else if (viewPager.getCurrentItem() == 2) viewPager.setCurrentItem(1, true);
                    else if (viewPager.getCurrentItem() == 1) viewPager.setCurrentItem(0, true);
                    else MonarchPayKycPagerActivity.this.onBackPressed();

                    break;
                }
                case R.id.bNext:
                {
                    startActivity(new Intent(MonarchPayKycPagerActivity.this, MonarchPayKycP6ConfirmActivity.class));
                    break;
                }
                case R.id.vSave:
                {
                    // Fades the save control out and hands control to the P5 step, which brings
                    // its WebView back. This needs the P5 fragment's static field to be set, which
                    // holds from its onCreateView until its onDestroy.
                    Anim.fade(MonarchPayKycPagerActivity.this, vSave, 1.0f, 0.0f, 300, 0);

                    MonarchPayKycP5Fragment fragment = (MonarchPayKycP5Fragment) MonarchPayKycP5Fragment.fragment;
                    fragment.listener.onEditPressed();

                    break;
                }
            }
        }
    };

    // Page Change Listener //

    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // position is the page on the left and positionOffset runs from 0 to 1 toward the next
            // page. For example, halfway from page 1 to page 2 gives position 1 and offset 0.5:
            // tText2 and tText3 are both at alpha 0.5, and vBubble3Lit is at 0.5. tBubble3 stays
            // at the second color until the offset exceeds 0.5, because the comparison is strict.
            // Scrolling back runs the same formulas, which undoes the change. Only positions 0 to
            // 3 are handled, so moving between pages 4 and 5 changes nothing here.
            if(position == 0)
            {
                tText.setAlpha(1-positionOffset);

                tText2.setAlpha(0+positionOffset);

                vBubble2Lit.setAlpha(0+positionOffset);

                if(positionOffset > 0.5f) tBubble2.setTextColor(Color.parseColor("#ffe299"));
                else tBubble2.setTextColor(Color.parseColor("#ffffff"));
            }

            if(position == 1)
            {
                tText2.setAlpha(1-positionOffset);

                tText3.setAlpha(0+positionOffset);

                vBubble3Lit.setAlpha(0+positionOffset);

                if(positionOffset > 0.5f) tBubble3.setTextColor(Color.parseColor("#ffe299"));
                else tBubble3.setTextColor(Color.parseColor("#ffffff"));
            }

            if(position == 2)
            {
                tText3.setAlpha(1-positionOffset);

                tText4.setAlpha(0+positionOffset);

                vBubble4Lit.setAlpha(0+positionOffset);

                if(positionOffset > 0.5f) tBubble4.setTextColor(Color.parseColor("#ffe299"));
                else tBubble4.setTextColor(Color.parseColor("#ffffff"));
            }

            if(position == 3)
            {
                tText4.setAlpha(1-positionOffset);

                tText5.setAlpha(0+positionOffset);

                vBubble5Lit.setAlpha(0+positionOffset);

                if(positionOffset > 0.5f) tBubble5.setTextColor(Color.parseColor("#ffe299"));
                else tBubble5.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    //Activity Result

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result that carries data is treated as a picked image, whatever the request and
        // result codes. Its Uri, which may itself be null, is passed to the P4 fragment's listener
        // through that fragment's static field.
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null){

            MonarchPayKycP4Fragment fragment = (MonarchPayKycP4Fragment) MonarchPayKycP4Fragment.fragment;

            Uri uri = data.getData();

            fragment.listener.onImagePicked(uri);
        }

    }

    //Request permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For request code 99, a toast is shown when the result array is empty or the first
        // permission was denied; a grant does nothing here. Other request codes are ignored.
        switch (requestCode) {
            case 99: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
