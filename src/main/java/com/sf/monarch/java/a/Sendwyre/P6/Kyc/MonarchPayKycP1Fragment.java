/*
 * Collects the first KYC step's first name, last name, email, phone and two password fields,
 * checking each one as it is typed and gating a Next button. Each TextWatcher sets one boolean
 * flag for its field and then calls fragmentStatus(false), which recolours btNext from all six
 * flags. A tap on btNext calls fragmentStatus(true), which either moves the pager in
 * MonarchPayKycPagerActivity to index 1 or shows an alert for the first failing field. The phone
 * watcher also inserts the parentheses and spaces of a (123) 456 7890 layout. The EditTexts are
 * public static, so the static getters at the end read whichever view was inflated last.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.util.classes.Regex;
import com.util.extensions.FragmentX;

public class MonarchPayKycP1Fragment extends FragmentX
{
    private Button btNext;
    private ImageView iEyes;
    private ImageView iEyes2;

    /**
     * Static so the getters can be called without an instance. Each field is reassigned in
     * setupLayout whenever the view is inflated, and stays null until then, so a getter called
     * before the first inflate throws NullPointerException.
     */
    public static EditText eFName;
    public static EditText eLName;
    public static EditText eEmail;
    public static EditText ePhone;
    public static EditText ePassword;
    public static EditText ePassword2;

    /**
     * Each flag starts false and changes only when its watcher runs, and fragmentStatus needs all
     * six to be true. isPassword2 is written by both password watchers, and every other flag by
     * one watcher.
     */
    private boolean isfName, islName, isEmail, isPhone, isPassword, isPassword2;

    /**
     * Both start false, so the first tap on each eye icon masks its field, and every later tap
     * flips the state.
     */
    private boolean isPasswordHidden;
    private boolean isPasswordHidden2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_monarchpay_kyc_fragment1, container, false);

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

        // While this page is resumed, ADJUST_PAN pans the window so the focused field stays above
        // the keyboard. onPause sets ADJUST_NOTHING again.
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
        // No flag is computed here, so btNext keeps the background from its layout until the first
        // text change in any watched field.
        btNext = (Button) view.findViewById(R.id.btNext);
        btNext.setOnClickListener(onClickListener);

        eFName = (EditText) view.findViewById(R.id.eFName);
        eFName.addTextChangedListener(fNameWatcher);

        eLName = (EditText) view.findViewById(R.id.eLName);
        eLName.addTextChangedListener(lNameWatcher);

        eEmail = (EditText) view.findViewById(R.id.eEmail);
        eEmail.addTextChangedListener(emailWatcher);

        ePhone = (EditText) view.findViewById(R.id.ePhone);
        ePhone.addTextChangedListener(phoneWatcher);

        ePassword = (EditText) view.findViewById(R.id.ePassword);
        ePassword.addTextChangedListener(passwordWatcher);

        ePassword2 = (EditText) view.findViewById(R.id.ePassword2);
        ePassword2.addTextChangedListener(passwordWatcher2);

        iEyes = (ImageView) view.findViewById(R.id.iEyes);
        iEyes.setOnClickListener(onClickListener);
        iEyes2 = (ImageView) view.findViewById(R.id.iEyes2);
        iEyes2.setOnClickListener(onClickListener);
    }

    //==========
    TextWatcher fNameWatcher = new TextWatcher()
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
            if(eFName.getText().toString().trim().length() > 0)
            {
                isfName = true;
            }
            else
            {
                isfName = false;
            }

            // Runs on every keystroke, so the button colour follows the combined state. Called
            // with false, it never navigates or shows an alert.
            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    //==========
    TextWatcher lNameWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            if(eLName.getText().toString().trim().length() > 0)
            {
                islName = true;
            }
            else
            {
                islName = false;
            }

            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    //==========

    TextWatcher emailWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // Whether the email is valid is left entirely to Regex.isValidEmail, which gets the
            // untrimmed text.
            if(Regex.isValidEmail(eEmail.getText().toString()))
            {
                isEmail = true;
            }
            else
            {
                isEmail = false;
            }
            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    //=========
    TextWatcher phoneWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            /*
                i = Index of char before making change.
                i1 = number of char removed
                i2 = number of char added
             */

            if(ePhone.getText().toString().length() == 14)
            {
                isPhone = true;
            }
            else
            {
                isPhone = false;
            }

            // The nested ifs match single edits by their start, removed count and added count.
            // Each matched case rewrites ePhone, and any other edit only refreshes the button.
            if(i != 9 || i1 != 1 || i2 != 0)
            {
                if(i != 6 || i1 != 2 || i2 != 3)
                {
                    if(i != 8 || i1 != 0 || i2 != 1)
                    {
                        if(i != 5 || i1 != 1 || i2 != 0)
                        {
                            if(i != 2 || i1 != 1 || i2 != 2)
                            {
                                if(i != 3 || i1 != 0 || i2 != 1)
                                {
                                    if(i != 1 || i1 != 1 || i2 != 0)
                                    {
                                        if(i == 0 && i1 == 0 && i2 == 1)
                                        {
                                            // This case is the first character typed into an empty
                                            // field, so 5 becomes (5. setText re-enters this
                                            // watcher as a whole-text replacement from index 0
                                            // with one character removed, which reaches
                                            // fragmentStatus(false) in the final else.
                                            ePhone.setText("("+charSequence.toString());
                                            // Puts the cursor after the inserted characters, so
                                            // the next digit lands at the end.
                                            ePhone.setSelection(ePhone.getText().length());
                                        }
                                        else
                                        {
                                            fragmentStatus(false);
                                        }
                                    }
                                    else if(i == charSequence.length())
                                    {
                                        // A backspace over the only digit, with the cursor at the
                                        // end, turns (1 into (. The field is then cleared, so the
                                        // next digit goes through the empty-field case again.
                                        ePhone.setText("");
                                    }
                                    else
                                    {
                                        fragmentStatus(false);
                                    }
                                }
                                else
                                {

                                    // When the third digit is typed at index 3, (12 becomes (123,
                                    // and then ") " is appended to give (123) followed by a space,
                                    // ready for the middle group.
                                    ePhone.setText(ePhone.getText().toString()+") ");
                                    ePhone.setSelection(ePhone.getText().length());
                                }
                            }
                            else
                            {

                                // An edit at index 2 that replaces one character with two also
                                // leaves three digits after the parenthesis, so it gets the same
                                // closing text.
                                ePhone.setText(ePhone.getText().toString()+") ");
                                ePhone.setSelection(ePhone.getText().length());
                            }
                        }
                        else if(i == charSequence.length())
                        {
                            // A backspace at the end over the space after the parenthesis turns
                            // (123) plus a space into (123). That is then cut to (12, so both the
                            // parenthesis and the third digit are removed.
                            ePhone.setText(ePhone.getText().toString().substring(0,3));
                            ePhone.setSelection(ePhone.getText().length());
                        }
                        else
                        {
                            fragmentStatus(false);
                        }
                    }
                    else
                    {
                        // When the sixth digit is typed at index 8, (123) 456 gets a trailing
                        // space, giving ten characters ahead of the last four digits.
                        ePhone.setText(ePhone.getText().toString()+" ");
                        ePhone.setSelection(ePhone.getText().length());
                    }
                }
                else
                {
                    // Replacing two characters with three at index 6 reaches the same
                    // nine-character text, so it gets the same trailing space.
                    ePhone.setText(ePhone.getText().toString()+" ");
                    ePhone.setSelection(ePhone.getText().length());
                }
            }
            else if(i == charSequence.length())
            {
                // A backspace at the end over the second space leaves (123) 456. That is cut to
                // eight characters, (123) 45, which also drops the sixth digit.
                ePhone.setText(ePhone.getText().toString().substring(0,8));
                ePhone.setSelection(ePhone.getText().length());
            }
            else
            {
                fragmentStatus(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    //=========
    TextWatcher passwordWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // The check is more than five characters, so six is the shortest password that sets
            // the flag. Spaces count, because the text is not trimmed here.
            if(ePassword.getText().toString().length() > 5)
            {
                isPassword = true;
            }
            else
            {
                isPassword = false;
            }
            // Keeps isPassword2 up to date when only the first field changes, using the same rule
            // as passwordWatcher2.
            isPassword2 = ePassword2.getText().toString().length() > 5
                    && ePassword2.getText().toString().equals(ePassword.getText().toString());
            fragmentStatus(false);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };
    //=========
    TextWatcher passwordWatcher2 = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // Rechecked when either password field changes. It needs six or more characters and an exact
            // match with ePassword.
            if(ePassword2.getText().toString().length() > 5)
            {
                if(ePassword2.getText().toString().equals(ePassword.getText().toString()))
                {
                    isPassword2 = true;
                }
                else
                {
                    isPassword2 = false;
                }
            }
            else
            {
                isPassword2 = false;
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
            // One listener serves btNext and both eye icons, chosen by view id. Any other id does
            // nothing.
            switch(view.getId())
            {
                case R.id.btNext:
                    fragmentStatus(true);
                    break;

                case R.id.iEyes:

                    // A PasswordTransformationMethod masks the typed characters, and a null method
                    // shows them as typed. Each icon image is switched to match its own field.
                    if(!isPasswordHidden)
                    {
                        isPasswordHidden = true;
                        iEyes.setImageResource(R.drawable.eyes_closed_icon);
                        ePassword.setTransformationMethod(new PasswordTransformationMethod());
                    }
                    else
                    {
                        isPasswordHidden = false;
                        iEyes.setImageResource(R.drawable.eyes_opened_icon);
                        ePassword.setTransformationMethod(null);
                    }
                    break;

                case R.id.iEyes2:

                    if(!isPasswordHidden2)
                    {
                        isPasswordHidden2 = true;
                        iEyes2.setImageResource(R.drawable.eyes_closed_icon);
                        ePassword2.setTransformationMethod(new PasswordTransformationMethod());
                    }
                    else
                    {
                        isPasswordHidden2 = false;
                        iEyes2.setImageResource(R.drawable.eyes_opened_icon);
                        ePassword2.setTransformationMethod(null);
                    }

                    break;
            }
        }
    };

    //=========
    public void fragmentStatus(boolean isNextPressed)
    {
        // Recolours btNext on every call from the six flags. Navigation and alerts happen only
        // when isNextPressed is true, which is the btNext tap.
        if(isfName && islName && isEmail && isPhone && isPassword && isPassword2)
        {
            btNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);

            if(isNextPressed)
            {
                // Paging on the shared pager is switched off before moving to index 1, the second
                // page.
                MonarchPayKycPagerActivity.viewPager.setPagingEnabled(false);
                MonarchPayKycPagerActivity.viewPager.setCurrentItem(1);
            }
        }
        else
        {
            btNext.setBackgroundColor(Color.parseColor("#49434c"));

            if(isNextPressed)
            {
                // Only the first failing field in this order gets an alert. For example, valid
                // names with a bad email and a bad phone show only Invalid Email.
                if(!isfName)
                {
                    alert("First Name", "Please enter your legal first name.");
                }
                else if(!islName)
                {
                    alert("Last Name", "Please enter your legal last name.");
                }
                else if(!isEmail)
                {
                    alert("Invalid Email","Please enter a valid email.");
                }
                else if(!isPhone)
                {
                    alert("Invalid Phone","Please enter a valid mobile phone number.");
                }
                else if(!isPassword)
                {
                    alert("Invalid Password", "Please create a Monarch Pay password that's longer than 6 characters.");
                }
                else if(!isPassword2)
                {
                    alert("Invalid Password", "Passwords do not match.");
                }
            }
        }
    }

    // PUBLIC METHODS
    public static String getFName()
    {
        // Each getter trims surrounding spaces, so "  Ann " comes back as "Ann".
        return eFName.getText().toString().trim();
    }
    public static String getLName()
    {
        return eLName.getText().toString().trim();
    }
    public static String getEmail()
    {
        return eEmail.getText().toString().trim();
    }
    public static String getPhone()
    {
        return ePhone.getText().toString().trim();
    }
    public static String getPassword()
    {
        // The returned text is trimmed, while both watchers compare untrimmed text. Leading or
        // trailing spaces therefore count toward the length and the match, but not toward the
        // returned value.
        return ePassword.getText().toString().trim();
    }
    public static String getPassword2()
    {
        return ePassword2.getText().toString().trim();
    }

}
