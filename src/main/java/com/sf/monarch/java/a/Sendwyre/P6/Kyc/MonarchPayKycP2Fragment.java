/*
 * Collects the second KYC step's street address, optional suite, city, state and zip code, and
 * gates its Next button the same way as the first step. Each watcher sets one flag and calls
 * fragmentStatus(false) to recolour btNext. A tap calls fragmentStatus(true), which moves the
 * pager in MonarchPayKycPagerActivity to index 2 or alerts for the first failing field. eSuite has
 * no watcher and is not checked, so it never blocks the step. The static getters return trimmed
 * text from the last inflated view.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.sf.monarch.R;
import com.util.extensions.FragmentX;

public class MonarchPayKycP2Fragment extends FragmentX
{
    private Button btNext;

    /**
     * Static so the getters work without an instance. The fields are reassigned on each inflate
     * and are null before the first one, when a getter would throw NullPointerException.
     */
    public static EditText eAddress, eSuite, eCity, eState, eZip;

    /**
     * fragmentStatus checks only isAddress, isCity, isState and isZip, and each of these stays
     * false until its watcher runs.
     */
    private boolean isAddress, isSuite, isCity, isState, isZip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_monarchpay_kyc_fragment2, container, false);

        setupLayout(view);

        return view;
    }

    //============
    @Override
    public void onStart()
    {
        super.onStart();
    }
    //============
    @Override
    public void onResume()
    {
        super.onResume();

        // Pans the window for the keyboard only while this page is resumed. onPause turns the
        // adjustment off again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    //============
    @Override
    public void onPause()
    {
        super.onPause();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
    //============
    @Override
    public void onStop()
    {
        super.onStop();
    }
    //============
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    //============
    private void setupLayout(View view)
    {
        btNext = (Button) view.findViewById(R.id.btNext);
        btNext.setOnClickListener(onClickListener);

        eAddress = (EditText) view.findViewById(R.id.eAddress);
        eAddress.addTextChangedListener(addressWatcher);
        // eSuite gets no watcher, so its content never changes the Next button.
        eSuite = (EditText) view.findViewById(R.id.eSuite);
        eCity = (EditText) view.findViewById(R.id.eCity);
        eCity.addTextChangedListener(cityWatcher);
        eState = (EditText) view.findViewById(R.id.eState);
        eState.addTextChangedListener(stateWatcher);
        eZip = (EditText) view.findViewById(R.id.eZip);
        eZip.addTextChangedListener(zipWatcher);

    }

    //==========
    TextWatcher addressWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // Any character other than a space counts as filled; an empty or blank field clears
            // the flag.
            if(eAddress.getText().toString().trim().length() > 0)
            {
                isAddress = true;
            }
            else
            {
                isAddress = false;
            }

            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    //==========
    TextWatcher cityWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            if(eCity.getText().toString().trim().length() > 0)
            {
                isCity = true;
            }
            else
            {
                isCity = false;
            }

            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };
    //==========
    TextWatcher stateWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // The field must be exactly two characters long, counted without trimming. "CA"
            // passes, while "C" or "CAL" fails, and the letters themselves are not checked.
            if(eState.getText().toString().length() == 2)
            {
                isState = true;
            }
            else
            {
                isState = false;
            }

            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };
    //==========
    TextWatcher zipWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // The field must be exactly five characters long, untrimmed and not checked for
            // digits. 12345 passes, while 1234 and 123456 fail.
            if(eZip.getText().toString().length() == 5)
            {
                isZip = true;
            }
            else
            {
                isZip = false;
            }

            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    //=========
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Only btNext is wired to this listener.
            switch(view.getId())
            {
                case R.id.btNext:
                    fragmentStatus(true);
                    break;

            }
        }
    };

    //=========
    public void fragmentStatus(boolean isNextPressed)
    {
        // Recolours btNext on every call, and navigates or alerts only when isNextPressed is true.
        if(isAddress && isCity && isState && isZip)
        {
            btNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);

            if(isNextPressed)
            {
                // Disables paging, then moves to index 2, the third page.
                MonarchPayKycPagerActivity.viewPager.setPagingEnabled(false);
                MonarchPayKycPagerActivity.viewPager.setCurrentItem(2);
            }
        }
        else
        {
            btNext.setBackgroundColor(Color.parseColor("#49434c"));

            if(isNextPressed)
            {
                // Alerts stop at the first failure in this order, so a missing address hides any
                // city, state or zip problem.
                if(!isAddress)
                {
                    alert("Address Info", "Please enter your street add.");
                }
                else if (!isCity)
                {
                    alert("City Info","Please enter the city you live in.");
                }
                else if (!isState)
                {
                    alert("State Info", "Please enter the state you live in.");
                }
                else if (!isZip)
                {
                    alert("Zip Info", "Please enter the zip code of your area.");
                }
            }
        }
    }

    // PUBLIC METHODS
    public static String getAddress()
    {
        // Getters trim, but the length checks do not. A state entered as " C" has two characters
        // and passes, yet getState returns "C".
        return eAddress.getText().toString().trim();
    }
    public static String getSuite()
    {
        return eSuite.getText().toString().trim();
    }
    public static String getCity()
    {
        return eCity.getText().toString().trim();
    }
    public static String getState()
    {
        return eState.getText().toString().trim();
    }
    public static String getZip()
    {
        return eZip.getText().toString().trim();
    }
}
