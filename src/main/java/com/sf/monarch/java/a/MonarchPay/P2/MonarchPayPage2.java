/*
 * Second step of the payment-plan flow. It parses the JSON from the "obj" extra, takes an amount,
 * a schedule, a payment count, a pay-now switch and a payment day, adds them under "page2" and
 * passes the whole object to MonarchPayPage3. Two main-thread Handlers debounce the amount and day
 * fields, so their minimum and clamping rules apply only after typing pauses for 1.5 s. A small
 * thread pool only re-enables Back after a delay. In onResume the MonarchPayPage5 flags decide
 * whether this page stays: it stays for a return to edit page 2, and otherwise finishes so a
 * return to page 1 or a completed flow unwinds the stack.
 */
package com.sf.monarch.java.a.MonarchPay.P2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Anim;
import com.util.classes.Regex;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MonarchPayPage2 extends ActivityX {

    private View vRoot, vContinue,
            vNavi,
            vPayment, vPaymentDay,
            vSchedule, vScheduleList;
    private EditText eAmount, ePayments, eDay;
    private TextView tSchedule, tPayments;
    private ImageView iBack, iQ1, iQ2, iQ3, iQ4, iQ5;
    private Switch sSwitch;
    private Button bDaily, bWeekly, bMonthly, bYearly;

    /**
     * The Handlers are created in init on the UI thread and bound to its looper, so their delayed
     * runnables can update the EditTexts. Keeping separate ones lets cancelling a pending amount
     * check leave the pending day check alone.
     */
    private Handler handler;
    private Handler dayHandler;
    private ExecutorService executorService;

    public static Activity activity;

    /**
     * Starts as the JSON received from page 1 and gains a "page2" key on Continue before it is
     * forwarded.
     */
    private JSONObject obj;


    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_pay_2);
        portraitMode();

        init();
        setupLayout();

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

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // When editing page 2, this page is the target, so it clears all three edit flags and
        // stays. Any other set flag finishes it, and isDone is left for MonarchPayPage1 to clear.
        if(MonarchPayPage5.isEdit2){
            MonarchPayPage5.isEdit1 = MonarchPayPage5.isEdit2 = MonarchPayPage5.isEdit3 = false;
        }else if(MonarchPayPage5.isEdit1 || MonarchPayPage5.isEdit3 || MonarchPayPage5.isDone){
            finish();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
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

        // shutdownNow stops the pool and interrupts a pending Back re-enable task, which would
        // otherwise outlive the activity.
        executorService.shutdownNow();
    }

    /**
     * Set while a Back press is being handled and cleared 500 ms later on a pool thread, so rapid
     * repeated presses count once.
     */
    boolean isBackPressed = false;
    @Override
    public void onBackPressed()
    {
        if(isBackPressed)
            return;

        isBackPressed = true;
        // While the schedule list is showing, Back closes the list instead of leaving the page.
        if(vScheduleList.getVisibility() == View.VISIBLE)
            Anim.fade(this, vScheduleList, 1, 0, 250, View.GONE);
        else
            super.onBackPressed();

        // Ignore further back presses for a short moment
        executorService.submit(() -> {

            // Runs on a pool thread, so the wait does not block the UI before Back is accepted
            // again.
            sleep(500);
            isBackPressed = false;

        });
    }



    private void init()
    {

        try{
            activity = this;
            // The string comes from MonarchPayPage1; a failed parse is only logged, leaving obj
            // null.
            obj = new JSONObject(getIntent().getStringExtra("obj"));
            Log.e("::_MonarchPage2", "init obj " + obj.toString(2));
        }catch (Exception e){
            Log.e("::_MonarchPage2", "init exception " + e.getMessage());
        }


        // The only tasks submitted to the pool are the Back re-enable timers.
        executorService = Executors.newFixedThreadPool(4);
        handler = new Handler();
        dayHandler = new Handler();
    }




    private void setupLayout()
    {

        bDaily = findViewById(R.id.bDaily);
        bDaily.setOnClickListener(onClickListener);
        bWeekly = findViewById(R.id.bWeekly);
        bWeekly.setOnClickListener(onClickListener);
        bMonthly = findViewById(R.id.bMonthly);
        bMonthly.setOnClickListener(onClickListener);
        bYearly = findViewById(R.id.bYearly);
        bYearly.setOnClickListener(onClickListener);

        eAmount = findViewById(R.id.eAmount);
        // Allows digits plus dots and commas for the amount; the watcher below trims a second
        // separator.
        eAmount.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        eAmount.requestFocus();

        eAmount.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(final CharSequence s, int start, int before, final int count){

                if(s.toString().isEmpty()) return;
                // When a second dot or comma is reported, the last character is dropped and the
                // cursor moved to the end. setText re-enters this watcher with the shortened text.
                if(Regex.containsTwoDots(s.toString()) || Regex.containsTwoCommas(s.toString())){
                    eAmount.setText(Strings.removeLastChar(eAmount.getText().toString()));
                    eAmount.setSelection(eAmount.getText().length());
                }else{

                    // Raise the amount to the minimum once typing has paused
                    handler.removeCallbacksAndMessages(null);
                    // Each edit cancels the pending check, so it runs once, 1500 ms after the last
                    // keystroke. E.g. "3" becomes "5.00", which then passes the check when it
                    // re-runs. A comma value such as "1,5" cannot be parsed by Double.valueOf, so
                    // it is only logged and left as typed.
                    handler.postDelayed(() -> {

                        try{

                            if(Double.valueOf(s.toString()) < 5){
                                eAmount.setText("5.00");
                                eAmount.setSelection(eAmount.getText().toString().length());
                                return;
                            }

                        }catch (Exception e){Log.e("::_MonarchPayPage2", "eAmount onTextChanged exception " + e.toString());}

                    }, 1500);

                }

            }
        });

        ePayments = findViewById(R.id.ePayments);
        ePayments.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        ePayments.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
                try{
                    // An empty field, any zero value such as "00", or an unparsable one shows
                    // "ONGOING"; otherwise the typed count is mirrored, e.g. "12".
                    if(s.toString().isEmpty()){
                        tPayments.setText("ONGOING");

                    }else if(Double.valueOf(s.toString()) == 0){
                        tPayments.setText("ONGOING");

                    }else{
                        tPayments.setText(s.toString());

                    }

                }catch (Exception e){

                    tPayments.setText("ONGOING");

                }
            }
        });

        eDay = findViewById(R.id.eDay);
        eDay.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        eDay.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(final CharSequence s, int start, int before, int count){

                if(s.toString().isEmpty()) return;

                // Clamp the payment day to 1..28 once typing has paused
                dayHandler.removeCallbacksAndMessages(null);
                // Same debounce as the amount: after 1500 ms without edits, "0" becomes "1" and
                // "31" becomes "28". Values from 1 to 28 are left unchanged.
                dayHandler.postDelayed(() -> {

                    try{

                        if(Double.valueOf(s.toString()) < 1){
                            eDay.setText("1");
                            eDay.setSelection(eDay.getText().toString().length());
                            return;
                        }else if(Double.valueOf(s.toString()) > 28){
                            eDay.setText("28");
                            eDay.setSelection(eDay.getText().toString().length());
                            return;
                        }

                    }catch (Exception e){Log.e("::_MonarchPayPage2", "eAmount onTextChanged exception " + e.toString());}

                }, 1500);

            }

        });

        iQ1 = findViewById(R.id.iQ1);
        iQ1.setOnClickListener(onClickListener);

        iQ2 = findViewById(R.id.iQ2);
        iQ2.setOnClickListener(onClickListener);

        iQ3 = findViewById(R.id.iQ3);
        iQ3.setOnClickListener(onClickListener);

        iQ4 = findViewById(R.id.iQ4);
        iQ4.setOnClickListener(onClickListener);

        iQ5 = findViewById(R.id.iQ5);
        iQ5.setOnClickListener(onClickListener);

        sSwitch = findViewById(R.id.sSwitch);
        // Both drawables start tinted white; the listener below retints only the track from then
        // on.
        sSwitch.getThumbDrawable().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        sSwitch.getTrackDrawable().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.SRC_ATOP);

        sSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            sSwitch.getTrackDrawable().clearColorFilter();
            // The track tint follows the state: #00FFA3 when checked, white when not.
            sSwitch.getTrackDrawable().setColorFilter(isChecked ? Color.parseColor("#00FFA3") : Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                sSwitch.setSplitTrack(false);

        });

        // Set after the listener is attached, so a change to checked goes through it and applies
        // the checked tint.
        sSwitch.setChecked(true);


        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        tPayments = findViewById(R.id.tPayments);

        tSchedule = findViewById(R.id.tSchedule);

        vNavi = findViewById(R.id.vNavi);
        vNavi.setOnClickListener(onClickListener);

        vPayment = findViewById(R.id.vPayment);
        // The payment-day row starts hidden and is shown only by the Monthly button. Daily, Weekly
        // and Yearly hide it again and clear eDay, so paymentDay is sent empty for those
        // schedules.
        vPayment.setVisibility(View.GONE);

        vPaymentDay = findViewById(R.id.vPaymentDay);

        vSchedule = findViewById(R.id.vSchedule);
        vSchedule.setOnClickListener(onClickListener);

        vScheduleList = findViewById(R.id.vScheduleList);
        vScheduleList.setOnClickListener(onClickListener);

        vRoot = findViewById(R.id.vRoot);
        vRoot.setOnTouchListener(onTouchListener);

        vContinue = findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);

    }




    View.OnClickListener onClickListener = v -> {

        switch (v.getId())
        {

            case R.id.bDaily:

                stopExtraClick(bDaily, 500);

                Anim.fade(this, vScheduleList, 1, 0, 300, View.GONE);
                eDay.setText("");
                tSchedule.setText("Daily");
                vPayment.setVisibility(View.GONE);

                break;


            case R.id.bWeekly:

                stopExtraClick(bWeekly, 500);

                Anim.fade(this, vScheduleList, 1, 0, 300, View.GONE);
                eDay.setText("");
                tSchedule.setText("Weekly");
                vPayment.setVisibility(View.GONE);

                break;


            case R.id.bMonthly:

                stopExtraClick(bMonthly, 500);

                Anim.fade(this, vScheduleList, 1, 0, 300, View.GONE);
                // Unlike the other schedule buttons, Monthly keeps any day already typed.
                tSchedule.setText("Monthly");
                vPayment.setVisibility(View.VISIBLE);

                break;


            case R.id.bYearly:

                stopExtraClick(bYearly, 500);

                Anim.fade(this, vScheduleList, 1, 0, 300, View.GONE);
                eDay.setText("");
                tSchedule.setText("Yearly");
                vPayment.setVisibility(View.GONE);

                break;


            case R.id.iBack:
                finish();
                break;


            case R.id.iQ1:
                alert("PAYMENT AMOUNT", "This is the amount you will receive for each payment (displayed in USD). The minimum payment amount is $5. NOTE: A blockchain transaction fee + 1% processing fee will be deducted from any payments you receive.");
                break;


            case R.id.iQ2:
                alert("FREQUENCY", "This is the schedule for your payments. How often do you wish to charge for your product or service? NOTE: Subscriptions that are activated on days 29-31 and have a MONTHLY frequency will have their payment days moved to the 1st of each month to avoid conflict with months that have fewer days.");
                break;


            case R.id.iQ3:
                alert("# OF PAYMENTS", "This is the number of total payments you wish to receive. For a one-time payment, simply type “1”. For ongoing subscriptions, you may leave the field blank.");
                break;


            case R.id.iQ4:
                alert("ALWAYS PAY NOW", "By default, subscribers will be prompted to PAY NOW (at the time/day they subscribe). Future payments will be based off this start date. If you toggle this option OFF, then subscribers will not be charged until the next Payment Day of your choosing.");
                break;


            case R.id.iQ5:
                alert("SET PAYMENT DAY", "(OPTIONAL) If you turned OFF “Always Pay Now”, then you may select a specific day of the month for payments to take place. If you do not select a day, then the first payment will take place on the next scheduled day after the user subscribed (ie, one week later if you selected “weekly” or one month later if you selected “monthly”).");
                break;


            case R.id.vContinue:

                if (eAmount.getText().toString().isEmpty())
                    alert("Alert", "Enter a payment amount before continuing.");
                else if (Double.valueOf(Strings.currencyENG(eAmount.getText().toString(), "2").replace(",", "")) < 5)
                    alert("Alert", "The minimum amount to create a Subscription is $5.00");
                else if (tSchedule.getText().toString().equalsIgnoreCase("Select Schedule"))
                    alert("Alert", "Select a schedule before continuing.");
                else if (tSchedule.getText().toString().equalsIgnoreCase("Monthly") && eDay.getText().toString().isEmpty())
                    alert("Alert", "Enter a payment day before continuing.");
                else
                    try{

                        JSONObject oJSON = new JSONObject();
                        oJSON.put("priceOfSub", Strings.currencyENG(eAmount.getText().toString(), "2").replace(",", ""));
                        oJSON.put("schedule", tSchedule.getText().toString());
                        // Missing or zero counts are stored as "0": "" or "000" gives "0", and
                        // "12" gives "12". Nonzero text is kept as typed, so "012" stays "012".
                        oJSON.put("#ofPayments", !ePayments.getText().toString().isEmpty() ? Double.valueOf(ePayments.getText().toString()) != 0 ? ePayments.getText().toString() : "0" : "0");
                        oJSON.put("payNow", sSwitch.isChecked());
                        // Holds whatever is in eDay, which is empty unless Monthly was chosen and
                        // a day typed; Monthly without a day is rejected above.
                        oJSON.put("paymentDay", eDay.getText().toString());

                        // This adds to the object received from page 1, so page 3 receives both
                        // "page1" and "page2".
                        obj.put("page2", oJSON);

                        startActivity(
                                new Intent(this, MonarchPayPage3.class)
                                        .putExtra("obj", obj.toString())
                        );

                    }catch (Exception ignored){}

                break;


            case R.id.vNavi:
                hideKeyboard();
                break;


            case R.id.vSchedule:

                hideKeyboard();

                stopExtraClick(vSchedule, 500);

                // Opens the list only if it is gone, so repeated taps on the selector do not
                // restart the fade.
                if(vScheduleList.getVisibility() == View.GONE)
                    Anim.fade(this, vScheduleList, 0, 1, 300, View.VISIBLE);

                break;


            case R.id.vScheduleList:

                stopExtraClick(vScheduleList, 500);

                // Tapping the list area outside the schedule buttons closes it the same way Back
                // does.
                if(vScheduleList.getVisibility() == View.VISIBLE)
                    Anim.fade(this, vScheduleList, 1, 0, 300, View.GONE);

                break;

        }

    };




    View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {

        public boolean onTouch(View view, MotionEvent motionEvent)
        {

            if (view == vRoot)
                hideKeyboard();

            // Returning false leaves the touch unconsumed, so vRoot still handles it after the
            // keyboard is hidden.
            return false;
        }

    };


}
