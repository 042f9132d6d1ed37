/*
 * Collects a first name, last name, email and a password typed twice, and posts them as JSON on a
 * background thread to register a user. Text watchers keep one validity flag per field and call
 * textUpdate, which recolors the register button and, only when asked, shows an alert or moves the
 * shared KYC pager. A Register tap validates again and submits the request. On success the
 * activity stores a user object and the returned "wyre" object in Prefs, then opens
 * RegisterFinishActivity; on an error it shows an alert and restores the button. While a request
 * runs, isUserInteractionEnabled is false and dispatchTouchEvent swallows every touch.
 */
package com.sf.monarch.java.a.Sendwyre.P5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.P6.Kyc.MonarchPayKycPagerActivity;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.util.classes.Http;
import com.util.classes.Prefs;
import com.util.classes.Regex;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends ActivityX {

    /* Variables ------------------------------------------------------------------------------------------------------------------------------------------------------------------------- */
    private boolean isfName, islName, isEmail, isPassword, isPassword2, isPasswordHidden, isPasswordHidden2 = Boolean.parseBoolean(null);
    /**
     * Set to false just before the request is submitted and back to true on every result path;
     * dispatchTouchEvent reads it to block all touches in the meantime, so a second Register tap
     * cannot start a second request.
     */
    private boolean isUserInteractionEnabled = true;

    private ImageView iBack, iEyes, iEyes2 = null;
    private EditText eFName, eLName, eEmail, ePassword, ePassword2 = null;
    /**
     * Doubles as the loading indicator: its text is cleared while the progress bar is shown and
     * set back to "REGISTER" when a request fails.
     */
    private Button bRegister = null;
    private ProgressBar progressBar = null;

    /* Overrides ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Layout lookups and listener wiring happen only after setContentView, because
        // findViewById returns views from the layout just set.
        portraitMode();
        setupLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on both resume and pause so that the soft keyboard is not opened on its own
        // when the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pool from accepting new work; a registration task already running is not
        // interrupted and still posts its UI callbacks afterwards.
        executorService.shutdown();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /* Threads ------------------------------------------------------------------------------------------------------------------------------------------------------------------------- */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /* Listeners ----------------------------------------------------------------------------------------------------------------------------------------------------------------------- */
    private void setupLayout() {
        // The watcher and click listener fields are built when the activity object is created, so
        // they already exist here. They only start firing once they are attached below, and by
        // then the EditText fields they read are assigned.
        bRegister = findViewById(R.id.bRegister);
        bRegister.setOnClickListener(onClickListener);

        eFName = findViewById(R.id.eFName);
        eFName.addTextChangedListener(fNameWatcher);
        eLName = findViewById(R.id.eLName);
        eLName.addTextChangedListener(lNameWatcher);
        eEmail = findViewById(R.id.eEmail);
        eEmail.addTextChangedListener(emailWatcher);
        ePassword = findViewById(R.id.ePassword);
        ePassword.addTextChangedListener(passwordWatcher);
        ePassword2 = findViewById(R.id.ePassword2);
        ePassword2.addTextChangedListener(passwordWatcher2);

        iBack = findViewById(R.id.iBack);
        // One shared click listener serves the register button, the back icon and both eye icons,
        // and tells them apart by view id.
        iBack.setOnClickListener(onClickListener);
        iEyes = findViewById(R.id.iEyes);
        iEyes.setOnClickListener(onClickListener);
        iEyes2 = findViewById(R.id.iEyes2);
        iEyes2.setOnClickListener(onClickListener);

        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Changes only the button look unless allowPop is true. With allowPop true and every flag set,
     * it turns paging off on the static pager in MonarchPayKycPagerActivity and moves it to page
     * 1. With a flag missing, it shows one alert for the first missing field in form order.
     */
    public void textUpdate(boolean allowPop) {
        // All five flags must be true. For example, with names and email valid but the
        // confirmation differing from the password, isPassword2 is false and the button stays
        // grey.
        if (isfName && islName && isEmail && isPassword && isPassword2) {
            bRegister.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);

            if (allowPop == true) {
                MonarchPayKycPagerActivity.viewPager.setPagingEnabled(false);
                MonarchPayKycPagerActivity.viewPager.setCurrentItem(1);
            }
        } else {
            bRegister.setBackgroundColor(Color.parseColor("#49434c"));

            // The chain checks the fields top to bottom, so only the earliest problem is reported
            // even when several fields are invalid.
            if (allowPop == true) {
                if (!isfName) {
                    alert("First Name", "Please enter your legal first name.");
                } else if (!islName) {
                    alert("Last Name", "Please enter your legal last name.");
                } else if (!isEmail) {
                    alert("Invalid Email", "Please enter a valid email.");
                } else if (!isPassword) {
                    alert("Invalid Password", "Please create a Monarch Pay password that's longer than 6 characters.");
                } else if (!isPassword2) {
                    alert("Invalid Password", "Passwords do not match.");
                }
            }
        }
    }

    /* ListenerClasses ----------------------------------------------------------------------------------------------------------------------------------------------------------------- */
    TextWatcher fNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any single character counts as a valid name, including a space, because the text is
            // checked untrimmed.
            if (eFName.getText().toString().length() > 0) {
                isfName = true;
            } else if (eFName.getText().toString().isEmpty()) {
                isfName = false;
            }
            // Passing false keeps typing from raising alerts or paging; it only refreshes the
            // button color.
            textUpdate(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher lNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (eLName.getText().toString().length() > 0) {
                islName = true;
            } else if (eLName.getText().toString().isEmpty()) {
                islName = false;
            }
            textUpdate(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validity depends entirely on Regex.isValidEmail for the raw, untrimmed text, so a
            // trailing space can make this flag false even though the click handler, which trims,
            // accepts the address.
            if (Regex.isValidEmail(eEmail.getText().toString())) {
                isEmail = true;
            } else {
                isEmail = false;
            }
            textUpdate(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This flag needs only a non-empty password; no minimum length is checked here.
            if (ePassword.getText().toString().length() > 0) {
                isPassword = true;
            } else {
                isPassword = false;
            }
            // The confirmation is checked again here because editing the first password can make
            // an earlier match stale. For example, with both fields "abc", typing "d" into the
            // first field turns isPassword2 false.
            isPassword2 = ePassword2.getText().toString().length() > 0 && ePassword2.getText().toString().equals(ePassword.getText().toString());
            textUpdate(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher passwordWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty confirmation is never a match, even when the first password is empty too,
            // so two blank fields do not enable the button.
            if (ePassword2.getText().toString().length() > 0) {
                if (ePassword2.getText().toString().equals(ePassword.getText().toString())) {
                    isPassword2 = true;
                } else {
                    isPassword2 = false;
                }
            } else {
                isPassword2 = false;
            }
            textUpdate(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bRegister:
                    // These flags are true when a field is empty, the reverse of the watcher
                    // flags, and they test untrimmed text, so a field of only spaces passes this
                    // step.
                    boolean fName = eFName.getText().toString().isEmpty();
                    boolean lName = eLName.getText().toString().isEmpty();
                    boolean email = eEmail.getText().toString().isEmpty();
                    boolean password = ePassword.getText().toString().isEmpty();
                    boolean password2 = ePassword2.getText().toString().isEmpty();

                    if (fName == true || lName == true || email == true || password == true || password2 == true) {
                        alert("Incomplete", "Please make sure all fields are completed.");
                    } else if (!Regex.isValidEmail(eEmail.getText().toString().trim())) {
                        alert("Invalid Email", "Please enter a valid email.");
                    } else if (!ePassword2.getText().toString().trim().equals(ePassword.getText().toString().trim())) {
                        alert("Invalid Password", "Passwords do not match.");
                    } else {
                        // UI lock and spinner are set on the main thread before the task is
                        // queued, so no touch slips in between the submit and the request.
                        isUserInteractionEnabled = false;
                        bRegister.setText("");
                        progressBar.setVisibility(View.VISIBLE);
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // All four values are trimmed, so the password that is sent
                                    // and later stored has no leading or trailing spaces.
                                    JSONObject object_request = new JSONObject();
                                    object_request.put("email", eEmail.getText().toString().trim());
                                    object_request.put("password", ePassword.getText().toString().trim());
                                    object_request.put("first_name", eFName.getText().toString().trim());
                                    object_request.put("last_name", eLName.getText().toString().trim());

                                    /* Send Request to Sendwyre | User Register */
                                    String string_response = Http.request("POST", Sendwyre.registerURL, 90000, 90000, true, true, object_request.toString());
                                    // A reply that is not a JSON object throws here and falls into
                                    // the outer catch, which shows the generic failure alert.
                                    JSONObject object_register = new JSONObject(string_response);
                                    Log.e("", "::_ RegisterActivity | object_register received");
                                    // An "error" key is checked before "wyre_error", so a reply
                                    // holding both shows only the "error" message.
                                    if (object_register.has("error")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    alert("Error Message", object_register.getString("error"));
                                                    // Throwing on purpose sends control into the catch,
                                                    // so the button and spinner are restored the same
                                                    // way whether the alert succeeded or getString
                                                    // failed.
                                                    throw new Exception();

                                                } catch (Exception exception) {
                                                    isUserInteractionEnabled = true;
                                                    bRegister.setText("REGISTER");
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    } else if (object_register.has("wyre_error")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    alert("Error Message", object_register.getString("wyre_error"));
                                                    throw new Exception();

                                                } catch (Exception exception) {
                                                    isUserInteractionEnabled = true;
                                                    bRegister.setText("REGISTER");
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    } else {
                                        // Stays an empty string when the "user" object has no
                                        // "celsiusStatus" key; a reply without "user" at all
                                        // throws and reaches the outer catch.
                                        String data_celsiusStatus = "";
                                        if (object_register.getJSONObject("user").has("celsiusStatus")) {
                                            data_celsiusStatus = object_register.getJSONObject("user").getString("celsiusStatus");
                                        }

                                        String data_method = "";
                                        // Only the first payment method is kept, turned to a
                                        // string with toString, and an empty or absent array gives
                                        // "".
                                        if (object_register.getJSONObject("user").has("payment_methods")) {
                                            JSONArray jsonArray_methods = object_register.getJSONObject("user").getJSONArray("payment_methods");
                                            if (jsonArray_methods.length() != 0) {
                                                data_method = jsonArray_methods.get(0).toString();
                                            }
                                        }

                                        JSONObject object_user = new JSONObject();
                                        // getString throws when "session_id" is missing, which
                                        // fails the whole registration through the outer catch.
                                        object_user.put("session", object_register.getString("session_id"));
                                        object_user.put("fName", eFName.getText().toString().trim());
                                        object_user.put("lName", eLName.getText().toString().trim());
                                        object_user.put("email", eEmail.getText().toString().trim());
                                        object_user.put("password", ePassword.getText().toString().trim());
                                        object_user.put("payment_methods", data_method);
                                        object_user.put("celsiusStatus", data_celsiusStatus);
                                        /* Save Data */
                                        Prefs.set(RegisterActivity.this, "object_user", object_user.toString());
                                        // Runs after "object_user" is already saved, so a reply
                                        // without a "wyre" object leaves the user entry stored
                                        // while the generic failure alert is shown.
                                        Prefs.set(RegisterActivity.this, "object_wyre", object_register.getJSONObject("wyre").toString());

                                        // Runs on the pool thread, so the 1500 ms pause keeps the
                                        // spinner showing without blocking the UI.
                                        ActivityX.sleep(1500L);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The next screen starts before this one finishes,
                                                // so this screen is not left behind it on the back
                                                // stack.
                                                startActivity(new Intent(RegisterActivity.this, RegisterFinishActivity.class));
                                                finish();
                                                // The flag is reset even though the activity is
                                                // finishing, matching the rule that every result
                                                // path turns interaction back on.
                                                isUserInteractionEnabled = true;
                                            }
                                        });
                                    }
                                } catch (Exception exception) {
                                    // Catches network, JSON and Prefs failures alike; none of them
                                    // reports a detail to the user, only the fixed retry message
                                    // below.
                                    Log.e("", "::_ RegisterActivity | Exception " + exception.toString());

                                    // Views can be touched only on the main thread, so the alert
                                    // and the reset of button and spinner are posted there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            alert("Error Message", "Registration failed. Please try again.");
                                            isUserInteractionEnabled = true;
                                            bRegister.setText("REGISTER");
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
                case R.id.iBack:
                    finish();
                    break;
                case R.id.iEyes:
                    // isPasswordHidden starts false, so the first tap masks the password and shows
                    // the closed-eye icon; a null transformation method shows plain text again.
                    if (isPasswordHidden == false) {
                        isPasswordHidden = true;
                        iEyes.setImageResource(R.drawable.eyes_closed_icon);
                        ePassword.setTransformationMethod(new PasswordTransformationMethod());
                    } else {
                        isPasswordHidden = false;
                        iEyes.setImageResource(R.drawable.eyes_opened_icon);
                        ePassword.setTransformationMethod(null);
                    }
                    break;
                case R.id.iEyes2:
                    // Same toggle as above for the confirmation field, with its own flag so the
                    // two fields can be shown or hidden separately.
                    if (isPasswordHidden2 == false) {
                        isPasswordHidden2 = true;
                        iEyes2.setImageResource(R.drawable.eyes_closed_icon);
                        ePassword2.setTransformationMethod(new PasswordTransformationMethod());
                    } else {
                        isPasswordHidden2 = false;
                        iEyes2.setImageResource(R.drawable.eyes_opened_icon);
                        ePassword2.setTransformationMethod(null);
                    }
                    break;
            }
        }
    };

    /* Class ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------- */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Returning true reports each touch as handled without passing it to any view, which
        // blocks taps on every control, the back icon included, while a request runs.
        if (isUserInteractionEnabled) {
            return super.dispatchTouchEvent(motionEvent);
        } else {
            return true;
        }
    }
}
