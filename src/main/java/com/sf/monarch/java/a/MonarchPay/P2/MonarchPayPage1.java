/*
 * Collects a title and a description for a payment plan and hands them to MonarchPayPage2 as a
 * JSON string in the "obj" extra, shaped {"page1":{"title":…,"description":…}}. setupLayout wires
 * the views once in onCreate, and the shared click listener then validates and launches the next
 * page. The static flags on MonarchPayPage5 coordinate the stack of pages. Every onResume clears
 * the three edit flags, and when isDone is set it clears it and finishes, so this page is the one
 * that resets isDone.
 */
package com.sf.monarch.java.a.MonarchPay.P2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

public class MonarchPayPage1 extends ActivityX {

    private View vRoot, vContinue;
    private TextView tCounter;
    private EditText eTitle, eDesc;
    private ImageView iBack, iQ1, iQ2;

    /**
     * Static handle to the latest created instance, set in init, so other classes can reach this
     * screen without a reference passed to them.
     */
    public static Activity activity;


    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);


        setContentView(R.layout.activity_pay_1);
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

        // Reaching this page's onResume means any edit return has ended here, so all three edit
        // flags are reset for the next pass through the flow.
        MonarchPayPage5.isEdit1 = false;
        MonarchPayPage5.isEdit2 = false;
        MonarchPayPage5.isEdit3 = false;

        // MonarchPayPage2 finishes itself on isDone without clearing the flag, which leaves the
        // reset to this page before it closes too.
        if(MonarchPayPage5.isDone){
            MonarchPayPage5.isDone = false;
            finish();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Turns panning off while paused; onResume restores ADJUST_PAN whenever the page is in
        // front.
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
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }



    private void init()
    {

        activity = this;

    }




    private void setupLayout()
    {

        eTitle = findViewById(R.id.eTitle);


        eDesc = findViewById(R.id.eDesc);
        eDesc.addTextChangedListener(new TextWatcher()
        {

            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.e("::_MonarchPayCreate", "onTextChanged " + s.toString() + " " + start + " " + before + " " + count);
                // The counter shows the full text length, e.g. "Hi" gives "2/ 200". The line check
                // below removes only the last character of an insertion: pasting 3 characters at
                // start 10 deletes index 12. That deletion calls back with count 0, so the guard
                // stops it from cascading.
                tCounter.setText((s.toString().length()) + "/ 200");

                // Limit the description to 6 lines by dropping the last typed character
                if (eDesc.getLineCount() > 6 && count > 0)
                    eDesc.getText().delete(start + count - 1, start + count);
            }

        });

        iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        iQ1 = findViewById(R.id.iQ1);
        iQ1.setOnClickListener(onClickListener);

        iQ2 = findViewById(R.id.iQ2);
        iQ2.setOnClickListener(onClickListener);

        tCounter = findViewById(R.id.tCounter);

        vRoot = findViewById(R.id.vRoot);
        vRoot.setOnTouchListener(onTouchListener);

        vContinue = findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);

    }




    View.OnClickListener onClickListener = v -> {

        switch (v.getId())
        {

            case R.id.iBack:
                finish();
                break;

            case R.id.iQ1:
                alert("SUBSCRIPTION NAME", "This is the name for your invoice or subscription plan.");
                break;

            case R.id.iQ2:
                alert("DESCRIPTION", "Describe the product, service, or purpose associated with the invoice or payment plan.");
                break;

            case R.id.vContinue:

                // Each field needs at least 2 characters, and the title is checked first, so only
                // one alert appears per tap.
                if (eTitle.getText().toString().length() < 2)
                    alert("Alert", "Please make sure the title of your subscription is at least 2 characters long.");
                else if (eDesc.getText().toString().length() < 2)
                    alert("Alert", "Please make sure the description of your subscription is at least 2 characters long.");
                else
                    try{

                        JSONObject obj = new JSONObject();
                        obj.put("title", eTitle.getText().toString());
                        obj.put("description", eDesc.getText().toString());

                        // The page1 object is wrapped under its own key so that later pages can
                        // add their own sections to the same JSON before it is passed on.
                        JSONObject ret = new JSONObject();
                        ret.put("page1", obj);

                        startActivity(
                                new Intent(this, MonarchPayPage2.class)
                                        .putExtra("obj", ret.toString())
                        );

                    }catch (Exception ignored){}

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
