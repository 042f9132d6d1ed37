/*
 * Collects the Ethereum payout address and two agreement checkboxes for the multi-page form. It
 * then adds a "page4" object to the JSON state received as the "obj" extra and hands it to
 * MonarchPayPage5. A switch either fills the field with the address from Objects.addressETH or
 * empties it for manual entry. onResume closes this page whenever any of MonarchPayPage5's static
 * edit or done flags is set.
 */
package com.sf.monarch.java.a.MonarchPay.P2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TermsActivity.TermsActivity;
import com.sf.monarch.java.x.Objects;
import com.util.crypto.Ethereum;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

public class MonarchPayPage4 extends ActivityX {

    // ACTIVITY INFO
    public static Activity activity;
    /**
     * Parsed in init from the previous page's string; stays null if that parse fails.
     */
    private JSONObject obj;

    // VIEWS
    private CheckBox checkBox1, checkBox2;
    private EditText eAddress;
    private ImageView iBack, iQ1;
    private Switch sSwitch;
    private TextView tAddress, tTerms;
    private View vContinue, vRoot;

    /**
     * When checked, the field is filled from Objects.addressETH and tAddress is hidden. When
     * unchecked, the field is emptied and tAddress is shown for manual entry. The track is then
     * retinted for the new state, as on MonarchPayPage3.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        eAddress.setText(isChecked ? Objects.addressETH(this) : "");
        tAddress.setVisibility(isChecked ? View.GONE : View.VISIBLE);

        sSwitch.getTrackDrawable().clearColorFilter();
        sSwitch.getTrackDrawable().setColorFilter(Color.parseColor(isChecked ? "#00FFA3" : "#ffffff"), PorterDuff.Mode.SRC_IN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                sSwitch.setSplitTrack(false);
            }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent event) {
                // Only touches on the root view hide the keyboard. Returning false leaves the
                // event unconsumed, so vRoot's normal touch handling still runs.
                if (view == vRoot)
                    hideKeyboard();
                return false;
                }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_4);
        portraitMode();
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Unlike MonarchPayPage3, this page never clears the flags. It finishes for any of them,
        // including isEdit3, so the resume passes on to the page beneath.
        if (MonarchPayPage5.isEdit1 || MonarchPayPage5.isEdit2 || MonarchPayPage5.isEdit3 || MonarchPayPage5.isDone) {
            finish();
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
        switch (view.getId()) {
            case R.id.iBack:
                finish();
                break;
            case R.id.iQ1:
                alert("PAYMENT DESTINATION", "Enter the Ethereum (ETH) public wallet add where you wish to receive funds. This may be any ETH wallet, including MetaMask, Monarch, or other 3rd party wallet solution.");
                break;
            case R.id.tTerms:
                stopExtraClick(tTerms,300L);
                startActivity(new Intent(this, TermsActivity.class));
                break;
            case R.id.vContinue:
                // The trimmed text is validated, matching the stored value below.
                if (!Ethereum.isValidAddress(eAddress.getText().toString().trim())) {
                    alert("Alert", "Invalid Ethereum (ETH) add.");
                    return;
                }
                // Both agreements must be ticked. The address check runs first, so an invalid
                // address is reported even when a box is also unticked.
                if (!(checkBox1.isChecked() && checkBox2.isChecked())) {
                    alert("Alert", "Please select both checkbox agreements before continuing.");
                    return;
                }
                try {
                    JSONObject page4 = new JSONObject();
                    // Stored trimmed, so surrounding spaces never reach later pages.
                    page4.put("address", eAddress.getText().toString().trim());
                    // Replaces any earlier page4 entry, so a repeated Continue sends only the
                    // latest address.
                    obj.put("page4", page4);

                    Intent intent = new Intent(this, MonarchPayPage5.class);
                    intent.putExtra("obj", obj.toString());
                    startActivity(intent);
                } catch(Exception e){}
                break;
        }
    };

    // METHODS
    private void init() {
        try {
                activity = this;
                // A missing extra or invalid JSON is only logged by the catch, leaving obj null.
                obj = new JSONObject(getIntent().getStringExtra("obj"));
                Log.e("::_MonarchPage4", "init obj " + obj.toString(2));
        } catch (Exception e) {
            Log.e("::_MonarchPage4", "init exception " + e.getMessage());
        }
    }

    private void setupLayout() {
        checkBox1 = findViewById(R.id.checkBox1);
        checkBox2 = findViewById(R.id.checkBox2);
        eAddress = findViewById(R.id.eAddress);
        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);
        iQ1 = findViewById(R.id.iQ1);
        iQ1.setOnClickListener(onClickListener);
        tAddress = findViewById(R.id.tAddress);
        tTerms = findViewById(R.id.tTerms);
        tTerms.setOnClickListener(onClickListener);
        vContinue = findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);
        vRoot = findViewById(R.id.vRoot);
        vRoot.setOnTouchListener(onTouchListener);
        sSwitch = findViewById(R.id.sSwitch);
        // The listener is attached before setChecked(true). If the layout left the switch off,
        // that change runs the listener, which prefills the address and tints the track.
        sSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        sSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        sSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        sSwitch.setChecked(true);
    }
}
