/*
 * Collects a date of birth and a Social Security number on one page of a paged KYC flow. Two text
 * watchers add and remove dashes as the user types. They also set the isDOB and isSSN flags from
 * the field lengths and recolor the Next button. fragmentStatus reads the same flags to either
 * move the pager on or show an alert. The fields are static so getDoB and getSSN can read them
 * without an instance, which works only after setupLayout has run from onCreateView.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.sf.monarch.R;
import com.util.extensions.FragmentX;

public class MonarchPayKycP3Fragment extends FragmentX {

    private boolean isDOB, isSSN;
    private Button btNext;

    /**
     * Static, so each onCreateView replaces them with the newest view's fields; the watchers reach
     * them through the class name.
     */
    public static EditText eDOB, eSSN;

    TextWatcher dobWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("","::_ onTextChanged "+start+" "+before+" "+count);
            // Only a complete YYYY-MM-DD date counts as entered; anything else clears the flag.
            isDOB = MonarchPayKycP3Fragment.eDOB.getText().toString().length() == 10;
            // onTextChanged runs after the edit is applied, so getText already holds the new text.
            // Deleting the dash of "2000-01-" (start 7) leaves "2000-01", and cutting it to six
            // characters gives "2000-0", removing the digit before the dash too. The setText call
            // re-enters this watcher as a whole-text replace that matches no rule.
            if (start==7&&before==1&&count==0){
                MonarchPayKycP3Fragment.eDOB.setText(MonarchPayKycP3Fragment.eDOB.getText().toString().substring(0,6));
                MonarchPayKycP3Fragment.eDOB.setSelection(MonarchPayKycP3Fragment.eDOB.getText().length());
                return;
            }else if(start==4&&before==1&&count==0){
                // Same for the first dash: "2000-" becomes "2000", then "200". There is no return
                // here, so the button update below also runs.
                MonarchPayKycP3Fragment.eDOB.setText(MonarchPayKycP3Fragment.eDOB.getText().toString().substring(0,3));
                MonarchPayKycP3Fragment.eDOB.setSelection(MonarchPayKycP3Fragment.eDOB.getText().length());
            }
            // Typing the seventh character, as in "2000-01", appends the second dash. The return
            // skips the button update, which the re-entrant call from setText has already done.
            if (start==6&&before==0&&count==1){
                MonarchPayKycP3Fragment.eDOB.setText(MonarchPayKycP3Fragment.eDOB.getText().toString()+"-");
                MonarchPayKycP3Fragment.eDOB.setSelection(MonarchPayKycP3Fragment.eDOB.getText().length());
                return;
            }
            // Typing the fourth year digit turns "2000" into "2000-".
            if (start==3&&before==0&&count==1){
                MonarchPayKycP3Fragment.eDOB.setText(MonarchPayKycP3Fragment.eDOB.getText().toString()+"-");
                MonarchPayKycP3Fragment.eDOB.setSelection(MonarchPayKycP3Fragment.eDOB.getText().length());
                return;
            }

            // The button shows the gradient only when both fields are complete; otherwise it shows
            // the flat gray.
            if(isDOB == true && isSSN == true){
                btNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            }else
                btNext.setBackgroundColor(Color.parseColor("#49434c"));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher ssnWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Complete only at 11 characters, the shape "123-45-6789".
            isSSN = MonarchPayKycP3Fragment.eSSN.getText().toString().length() == 11;
            Log.e("","::_ ssnWatcher "+start+" "+before+" "+count);
            // Deleting the second dash of "123-45-" leaves "123-45", trimmed to "123-4". These
            // checks have no returns, but their start and count pairs exclude each other, so at
            // most one fires per call.
            if (start==6&&before==1&&count==0){
                MonarchPayKycP3Fragment.eSSN.setText(MonarchPayKycP3Fragment.eSSN.getText().toString().substring(0,5));
                MonarchPayKycP3Fragment.eSSN.setSelection(MonarchPayKycP3Fragment.eSSN.getText().length());
            }
            // Typing the fifth digit turns "123-45" into "123-45-".
            if (start==5&&before==0&&count==1){
                MonarchPayKycP3Fragment.eSSN.setText(MonarchPayKycP3Fragment.eSSN.getText().toString()+"-");
                MonarchPayKycP3Fragment.eSSN.setSelection(MonarchPayKycP3Fragment.eSSN.getText().length());
            }
            // Deleting the first dash of "123-" gives "123", trimmed to "12".
            if (start==3&&before==1&&count==0){
                MonarchPayKycP3Fragment.eSSN.setText(MonarchPayKycP3Fragment.eSSN.getText().toString().substring(0,2));
                MonarchPayKycP3Fragment.eSSN.setSelection(MonarchPayKycP3Fragment.eSSN.getText().length());
            }
            // Typing the third digit turns "123" into "123-".
            if (start==2&&before==0&&count==1){
                MonarchPayKycP3Fragment.eSSN.setText(MonarchPayKycP3Fragment.eSSN.getText().toString()+"-");
                MonarchPayKycP3Fragment.eSSN.setSelection(MonarchPayKycP3Fragment.eSSN.getText().length());
            }
            if(isDOB == true && isSSN == true){
                btNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            }else
                btNext.setBackgroundColor(Color.parseColor("#49434c"));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public MonarchPayKycP3Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_monarchpay_kyc_fragment3, container, false);

        setupLayout(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this page is resumed, the window pans for the soft keyboard. onPause switches it
        // back to no adjustment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before any text change, because both watchers write to btNext unconditionally.
     */
    private void setupLayout(View view) {

        btNext = (Button) view.findViewById(R.id.btNext);
        btNext.setOnClickListener(onClickListener);

        eDOB = (EditText) view.findViewById(R.id.eDOB);
        eDOB.addTextChangedListener(dobWatcher);

        eSSN = (EditText) view.findViewById(R.id.eSSN);
        eSSN.addTextChangedListener(ssnWatcher);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btNext:
                    fragmentStatus(true);
                    break;
                // Goes back through the host activity's back handling.
                case R.id.ivBack:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * isClick false only recolors the button. True also either advances the pager or explains the
     * first missing field.
     */
    public void fragmentStatus(boolean isClick) {
        if (isDOB && isSSN) {
            btNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            if (isClick) {
                // Index 3 is the zero-based fourth page. setPagingEnabled(false) is called on the
                // shared pager first.
                MonarchPayKycPagerActivity.viewPager.setPagingEnabled(false);
                MonarchPayKycPagerActivity.viewPager.setCurrentItem(3);
            }
        } else {
            btNext.setBackgroundColor(Color.parseColor("#49434c"));

            if (isClick) {
                // The date of birth is checked before the SSN, so only one alert shows per click.
                if (!isDOB) {
                    alert("Dates Of Birth", "Please enter date of birth correctly Example: 2000/01/21");
                } else if (!isSSN) {
                    alert("Social Security", "Please enter your SSN for verification");
                }

            }
        }
    }


    /**
     * Reads the field from the latest setupLayout, trimmed of surrounding spaces.
     */
    public static String getDoB() {
        return eDOB.getText().toString().trim();
    }

    public static String getSSN() {
        return eSSN.getText().toString().trim();
    }

}
