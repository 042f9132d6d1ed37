/*
 * Collects the third step of a multi-page form: which user details to request, which of four
 * currencies to accept, and an optional redirect URL. The JSON state arrives as the "obj" string
 * extra and is parsed in init. On Continue it gains a "page3" object and is passed whole to
 * MonarchPayPage4 the same way, so each page adds its own key to one growing object. onResume
 * reads and clears static flags on MonarchPayPage5 to decide whether this page stays open.
 */
package com.sf.monarch.java.a.MonarchPay.P2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.sf.monarch.R;
import com.util.classes.Regex;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

public class MonarchPayPage3 extends ActivityX {

    // ACTIVITY INFO
    public static Activity activity;
    /**
     * Form state built by earlier pages. It stays null if the extra was missing or not valid JSON,
     * since init only logs the failure.
     */
    private JSONObject obj;

    // VIEWS
    private EditText eURL;
    private ImageView iBack, iQ1,iQ2, iQ3;
    /**
     * The first five switches choose which user details to request. The last four choose accepted
     * currencies, and at least one of those four must be on to continue.
     */
    private Switch switchEmail, switchPhone, switchAddress, switchInfo, switchCountry, switchTUSD, switchDAI, switchETH, switchUSDC;
    private View vContinue;

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        Log.e("::_MonarchPayPage2", "onCheckedChange " + (isChecked ? "true" : "false"));
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_3);
        portraitMode();
        // init parses obj before any click can reach the Continue handler that writes into it.
        init();
        setupLayout();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    @Override protected void onResume() {
        super.onResume();
        // The window pans for the keyboard only while this page is in front; onPause switches it
        // back to no adjustment.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // When isEdit3 is set this page is the one that stays open: all three edit flags are
        // cleared, so pages opened later no longer close themselves on resume. MonarchPayPage4
        // finishes when isEdit3 is set but never clears it, so the clearing happens here.
        if (MonarchPayPage5.isEdit3) {
            MonarchPayPage5.isEdit3 = false;
            MonarchPayPage5.isEdit2 = false;
            MonarchPayPage5.isEdit1 = false;
        } else {
            // For any other set flag this page finishes too, so the same check repeats on whatever
            // activity sits beneath it.
            if (MonarchPayPage5.isEdit2 || MonarchPayPage5.isEdit1 || MonarchPayPage5.isDone) {
                finish();
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    // ON LISTENERS
    View.OnClickListener onClickListener = view -> {
        // One handler serves the back arrow, three help icons and Continue, chosen by view id. The
        // help icons only show fixed alert text.
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
            case R.id.iQ1:
                alert("REQUEST USER INFO", "Designate any info that you want to have collected from the user.");
                break;
            case R.id.iQ2:
                alert("PAYMENT TYPES", "Each payment method you wish to accept will result in the creation of a new, independent Plan. For example, if you wish to accept 3 different payment methods, then 3 different Plans will be created—each one accepting a different currency.");
                break;
            case R.id.iQ3:
                alert("SUCCESS PAGE URL", "(Optional) Users will be redirected to this URL upon completion of their payment or enrollment. If this field is left blank, users will be navigated to their Monarch Pay dashboard.");
                break;
            case R.id.vContinue:
                // The URL is optional. An empty field skips validation and is stored as an empty
                // string, while any non-empty text must pass Regex.isURLValid.
                if (!eURL.getText().toString().isEmpty()) {
                    if (!Regex.isURLValid(eURL.getText().toString())) {
                        alert("Alert", "Please enter a valid website URL");
                        return;
                    }
                }
                // Example: with all four currency switches off, Continue stops here. With only ETH
                // on, it passes and records ETH true and the other three false.
                if (!(switchTUSD.isChecked() || switchDAI.isChecked() || switchETH.isChecked() || switchUSDC.isChecked())) {
                    alert("Alert", "Please select at least one currency before continuing.");
                    return;
                }
                try {
                    // Every switch is stored as a boolean whether on or off, so the next page
                    // always sees all nine keys plus urlCallback.
                    JSONObject page3 = new JSONObject();
                    page3.put("email", switchEmail.isChecked());
                    page3.put("phone", switchPhone.isChecked());
                    page3.put("address", switchAddress.isChecked());
                    page3.put("info", switchInfo.isChecked());
                    page3.put("country", switchCountry.isChecked());
                    // payment methods
                    page3.put("DAI", switchDAI.isChecked());
                    page3.put("TUSD", switchTUSD.isChecked());
                    page3.put("ETH", switchETH.isChecked());
                    page3.put("USDC", switchUSDC.isChecked());
                    // url callback
                    page3.put("urlCallback", eURL.getText().toString());

                    // JSONObject.put replaces an existing page3 key. Coming back and pressing
                    // Continue again overwrites the earlier answers rather than adding a second
                    // copy.
                    obj.put("page3", page3);

                    Intent intent = new Intent(this, MonarchPayPage4.class);
                    // The whole object goes on as a string, including data from earlier pages;
                    // this activity is not finished and stays beneath MonarchPayPage4.
                    intent.putExtra("obj", obj.toString());
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
        }
    };

    // METHODS
    private void init() {
        try {
            activity = this;
            // getStringExtra gives null when the extra is absent. The JSONObject constructor then
            // throws, and the catch below only logs, leaving obj null.
            obj = new JSONObject(getIntent().getStringExtra("obj"));
            // toString(2) pretty-prints with two-space indentation for the log and can itself
            // throw JSONException, which the same catch handles.
            Log.e("::_MonarchPage3", "init obj " + obj.toString(2));
        } catch (Exception e) {
            Log.e("::_MonarchPage3", "init exception " + e.getMessage());
        }
    }

    /**
     * Binds each view to its id in the layout set by onCreate and attaches the listeners. Every
     * switch gets the same tinting setup.
     */
    private void setupLayout() {
        eURL = findViewById(R.id.eURL);
        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        iQ1 = findViewById(R.id.iQ1);
        iQ1.setOnClickListener(onClickListener);
        iQ2 = findViewById(R.id.iQ2);
        iQ2.setOnClickListener(onClickListener);
        iQ3 = findViewById(R.id.iQ3);
        iQ3.setOnClickListener(onClickListener);

        switchEmail = findViewById(R.id.switchEmail);

        switchEmail.setOnCheckedChangeListener(onCheckedChangeListener);
        // Thumb and track start with the same SRC_ATOP tint. Only the track's tint changes later,
        // on each change of checked state.
        switchEmail.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchEmail.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        // On each toggle the track filter is cleared and reapplied with SRC_IN, in the first color
        // when checked and white otherwise. The thumb keeps its initial tint.
        switchEmail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchEmail.getTrackDrawable().clearColorFilter();
            switchEmail.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            // setSplitTrack exists only from API 21 (Lollipop), hence the version check. Passing
            // false draws the track without a gap around the thumb.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchEmail.setSplitTrack(false);
            }
        });

        // The phone, address, info and country switches repeat the email setup exactly.
        switchPhone = findViewById(R.id.switchPhone);
        switchPhone.setOnCheckedChangeListener(onCheckedChangeListener);
        switchPhone.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchPhone.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchPhone.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchPhone.getTrackDrawable().clearColorFilter();
            switchPhone.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchPhone.setSplitTrack(false);
            }
        });

        switchAddress = findViewById(R.id.switchAddress);
        switchAddress.setOnCheckedChangeListener(onCheckedChangeListener);
        switchAddress.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchAddress.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchAddress.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchAddress.getTrackDrawable().clearColorFilter();
            switchAddress.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchAddress.setSplitTrack(false);
            }
        });

        switchInfo = findViewById(R.id.switchInfo);
        switchInfo.setOnCheckedChangeListener(onCheckedChangeListener);
        switchInfo.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchInfo.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchInfo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchInfo.getTrackDrawable().clearColorFilter();
            switchInfo.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchInfo.setSplitTrack(false);
            }
        });

        switchCountry = findViewById(R.id.switchCountry);
        switchCountry.setOnCheckedChangeListener(onCheckedChangeListener);
        switchCountry.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchCountry.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchCountry.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchCountry.getTrackDrawable().clearColorFilter();
            switchCountry.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchCountry.setSplitTrack(false);
            }
        });

        // The four currency switches repeat the same tinting. Their checked states feed the
        // at-least-one check in the Continue handler.
        switchTUSD = findViewById(R.id.switchTUSD);
        switchTUSD.setOnCheckedChangeListener(onCheckedChangeListener);
        switchTUSD.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchTUSD.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchTUSD.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchTUSD.getTrackDrawable().clearColorFilter();
            switchTUSD.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchTUSD.setSplitTrack(false);
            }
        });

        switchDAI = findViewById(R.id.switchDAI);
        switchDAI.setOnCheckedChangeListener(onCheckedChangeListener);
        switchDAI.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchDAI.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchDAI.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchDAI.getTrackDrawable().clearColorFilter();
            switchDAI.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchDAI.setSplitTrack(false);
            }
        });

        switchETH = findViewById(R.id.switchETH);
        switchETH.setOnCheckedChangeListener(onCheckedChangeListener);
        switchETH.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchETH.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchETH.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchETH.getTrackDrawable().clearColorFilter();
            switchETH.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchETH.setSplitTrack(false);
            }
        });

        switchUSDC = findViewById(R.id.switchUSDC);
        switchUSDC.setOnCheckedChangeListener(onCheckedChangeListener);
        switchUSDC.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        switchUSDC.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        switchUSDC.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchUSDC.getTrackDrawable().clearColorFilter();
            switchUSDC.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                switchUSDC.setSplitTrack(false);
            }
        });

        // Continue reads every field bound above when clicked.
        vContinue = findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);
    }
}
