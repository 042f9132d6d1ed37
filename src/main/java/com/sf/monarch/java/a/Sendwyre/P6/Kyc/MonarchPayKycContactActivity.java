/*
 * Collects, checks and saves the contact part of a KYC profile: first and last name, email, phone,
 * date of birth and SSN. The inputs are prefilled from stored JSON preferences. Six text watchers
 * set one validity flag each and call onButtonLit(false) to recolour the save button. Tapping the
 * button calls onButtonLit(true), which saves a "contact" entry to "object_kyc" and closes the
 * screen. If an address is already stored, it instead confirms and then sends contact plus address
 * in a background POST, blocking input via isScreenEnabled until the request ends. setupWyre
 * separately shows open field notes from a stored profile response in one alert.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.util.classes.Http;
import com.util.classes.Prefs;
import com.util.classes.Regex;
import com.util.extensions.ActivityX;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayKycContactActivity extends ActivityX {
    /**
     * Cleared while the submit request is in flight so dispatchTouchEvent and onBackPressed
     * swallow input; every failure path of the request sets it back to true.
     */
    private boolean isScreenEnabled = true;
    private Button bSave;
    private EditText eFName, eLName, eEmail, ePhone, eDoB, eSSN;
    private ImageView iBack, iEyes;
    private ProgressBar progressBar;
    /**
     * Validity flags written only by the text watchers; all six must be true before onButtonLit
     * saves or submits. They start false, but the watchers are attached before setupLayout
     * prefills the text, so stored values set them on creation.
     */
    private boolean isfName, islName, isEmail, isPhone, isDoB, isSSN;
    /**
     * Filled by setupLayout only to prefill the inputs; saving later rereads session and password
     * from the "object_user" preference instead.
     */
    private String session, fName, lName, email, password, phone, dob, ssn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_kyc_contact);
        portraitMode();
        // setupLayout must run after setContentView because it looks up every input with
        // findViewById.
        setupLayout();
        setupWyre();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the screen is in front, the soft keyboard pans the window so the focused field
        // stays visible; onPause resets the mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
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
     * Binds the views and prefills them from preferences; any JSON or lookup exception is only
     * logged, and every step after the failing one is skipped.
     */
    private void setupLayout() {
        try {
            bSave = (Button) findViewById(R.id.bSave);
            bSave.setOnClickListener(onClickListener);
            // When a stored KYC object already holds an address, the label changes so the user
            // knows the tap will send data rather than just save it.
            if (Prefs.get(this, "object_kyc") != null) {
                if (new JSONObject(Prefs.get(this, "object_kyc")).has("address")) {
                    bSave.setText("SUBMIT");
                }
            }
            JSONObject object;
            // Prefers the saved KYC object; on first visit, when Prefs.get returns null for it,
            // the user object supplies the prefill values.
            if (Prefs.get(this, "object_kyc") == null) {
                object = new JSONObject(Prefs.get(this, "object_user"));
            } else {
                object = new JSONObject(Prefs.get(this, "object_kyc"));
            }
            // The saved KYC object keeps its fields inside the first element of a "contact" array
            // and every key is required, since getString throws on a missing key. The user object
            // is flat and each missing key defaults to an empty string.
            if (object.has("contact")) {
                session = object.getJSONArray("contact").getJSONObject(0).getString("session");
                fName = object.getJSONArray("contact").getJSONObject(0).getString("fName");
                lName = object.getJSONArray("contact").getJSONObject(0).getString("lName");
                email = object.getJSONArray("contact").getJSONObject(0).getString("email");
                phone = object.getJSONArray("contact").getJSONObject(0).getString("phone");
                dob = object.getJSONArray("contact").getJSONObject(0).getString("dob");
                ssn = object.getJSONArray("contact").getJSONObject(0).getString("ssn");
                password = object.getJSONArray("contact").getJSONObject(0).getString("password");
            } else {
                session = object.has("session") ? object.getString("session") : "";
                fName = object.has("fName") ? object.getString("fName") : "";
                lName = object.has("lName") ? object.getString("lName") : "";
                email = object.has("email") ? object.getString("email") : "";
                phone = object.has("phone") ? object.getString("phone") : "";
                dob = object.has("dob") ? object.getString("dob") : "";
                ssn = object.has("ssn") ? object.getString("ssn") : "";
                password = object.has("password") ? object.getString("password") : "";
            }
            // Each watcher is added before setText so the prefilled value runs through the same
            // validation and sets its flag, which lets a complete stored profile light the button
            // at once.
            eFName = (EditText) findViewById(R.id.eFName);
            eFName.addTextChangedListener(fNameWatcher);
            eFName.setText(fName);
            eLName = (EditText) findViewById(R.id.eLName);
            eLName.addTextChangedListener(lNameWatcher);
            eLName.setText(lName);
            eEmail = (EditText) findViewById(R.id.eEmail);
            eEmail.addTextChangedListener(emailWatcher);
            eEmail.setText(email);
            ePhone = (EditText) findViewById(R.id.ePhone);
            ePhone.addTextChangedListener(phoneWatcher);
            ePhone.setText(phone);
            eDoB = (EditText) findViewById(R.id.eDOB);
            eDoB.addTextChangedListener(dobWatcher);
            eDoB.setText(dob);
            eSSN = (EditText) findViewById(R.id.eSSN);
            eSSN.addTextChangedListener(ssnWatcher);
            eSSN.setText(ssn);
            iBack = (ImageView) findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        } catch (Exception e) {
            Log.e("", "::_ ContactActivity | setupLayout | exception " + e.toString());
        }
    }

    /**
     * Reads the "profileFields" array of the "object_wyre" preference and keeps the note of each
     * entry whose status is OPEN for one of five field ids. A later entry with the same id
     * overwrites an earlier one. Any exception, such as a missing preference, is swallowed and no
     * alert appears.
     */
    private void setupWyre() {
        try {
            final JSONObject object_error = new JSONObject();
            JSONObject object_wyre = new JSONObject(Prefs.get(this, "object_wyre"));
            JSONArray array = object_wyre.getJSONArray("profileFields");
            for (int i = 0; i < array.length(); i++) {
                String fieldId = array.getJSONObject(i).getString("fieldId");
                String status = array.getJSONObject(i).getString("status");
                String note = array.getJSONObject(i).getString("note");
                // The note is compared with the text "null" because org.json's getString turns a
                // JSON null into that string; such entries carry no message worth showing.
                if (fieldId.equalsIgnoreCase("individualCellphoneNumber") && !note.equalsIgnoreCase("null") && status.equalsIgnoreCase("OPEN")) {
                    object_error.put("phone", note);
                }
                if (fieldId.equalsIgnoreCase("individualEmail") && !note.equalsIgnoreCase("null") && status.equalsIgnoreCase("OPEN")) {
                    object_error.put("email", note);
                }
                if (fieldId.equalsIgnoreCase("individualLegalName") && !note.equalsIgnoreCase("null") && status.equalsIgnoreCase("OPEN")) {
                    object_error.put("name", note);
                }
                if (fieldId.equalsIgnoreCase("individualSsn") && !note.equalsIgnoreCase("null") && status.equalsIgnoreCase("OPEN")) {
                    object_error.put("ssn", note);
                }
                if (fieldId.equalsIgnoreCase("individualDateOfBirth") && !note.equalsIgnoreCase("null") && status.equalsIgnoreCase("OPEN")) {
                    object_error.put("dob", note);
                }
            }
            // The alert is posted only when at least one note was found; with an empty array or
            // only closed fields the screen opens silently.
            if (object_error.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isName = object_error.has("name");
                            boolean isEmail = object_error.has("email");
                            boolean isPhone = object_error.has("phone");
                            boolean isDob = object_error.has("dob");
                            boolean isSsn = object_error.has("ssn");
                            // Notes always appear in the order name, email, phone, dob, ssn,
                            // whatever the array order. For example, an email note "A" plus an ssn
                            // note "B" become "- A", a blank line, then "- B".
                            StringBuilder stringBuilder = new StringBuilder();
                            if (isName) {
                                stringBuilder.append("- " + object_error.getString("name") + "\n\n");
                            }
                            if (isEmail) {
                                stringBuilder.append("- " + object_error.getString("email") + "\n\n");
                            }
                            if (isPhone) {
                                stringBuilder.append("- " + object_error.getString("phone") + "\n\n");
                            }
                            if (isDob) {
                                stringBuilder.append("- " + object_error.getString("dob") + "\n\n");
                            }
                            if (isSsn) {
                                stringBuilder.append("- " + object_error.getString("ssn"));
                            }
                            // trim drops the trailing blank lines left when the last note is not
                            // the SSN one.
                            String message = stringBuilder.toString().trim();
                            alert("Invalid Information", message);
                        } catch (Exception e) {}
                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * With isSubmit false, which is how the watchers call it, it only recolours the button. With
     * true, which is how a tap calls it, it also acts: when all fields are valid it saves or asks
     * to submit, otherwise it names the first bad field.
     */
    public void onButtonLit(boolean isSubmit) {
        if (isfName && islName && isEmail && isPhone && isDoB && isSSN) {
            bSave.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            if (isSubmit) {
                try {
                    boolean isSave = true;
                    if (Prefs.get(this, "object_kyc") != null) {
                        if (new JSONObject(Prefs.get(this, "object_kyc")).has("address")) {
                            // An address already stored means the profile is complete, so instead
                            // of saving, a confirmation dialog hands the choice to
                            // dialogClickListener and isSave blocks the local save below.
                            AlertDialog.Builder alertDialogBuilder = alertBuilder();
                            alertDialogBuilder.setTitle("UPLOAD KYC DATA");
                            alertDialogBuilder.setMessage("Please review before submitting your kyc information. Would you like to submit data.");
                            alertDialogBuilder.setPositiveButton("SUBMIT", dialogClickListener);
                            alertDialogBuilder.setNegativeButton("CANCEL", dialogClickListener);
                            Dialog dialog = alertDialogBuilder.show();
                            // Widens the dialog to 90% of screenWidth(); for a value of 1080 the
                            // cast gives 972, and the height wraps the content.
                            dialog.getWindow().setLayout((int) (screenWidth()*0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                            isSave = false;
                        }
                    }
                    if (isSave) {
                        // Session, password and payment_methods are copied from the user object. A
                        // missing key throws, the catch logs it, and the screen stays open without
                        // saving.
                        JSONObject object = new JSONObject(Prefs.get(this, "object_user"));
                        JSONObject object_contact = new JSONObject();
                        object_contact.put("session", object.getString("session"));
                        object_contact.put("fName", eFName.getText().toString().trim());
                        object_contact.put("lName", eLName.getText().toString().trim());
                        object_contact.put("email", eEmail.getText().toString().trim());
                        object_contact.put("password", object.getString("password"));
                        object_contact.put("payment_methods", object.getString("payment_methods"));
                        object_contact.put("phone", ePhone.getText().toString().trim());
                        object_contact.put("dob", eDoB.getText().toString().trim());
                        object_contact.put("ssn", eSSN.getText().toString().trim());
                        JSONArray array = new JSONArray();
                        array.put(object_contact);
                        JSONObject object_kyc = new JSONObject();
                        object_kyc.put("contact", array);
                        // Overwrites the whole "object_kyc" value with only the contact array;
                        // this path runs only when no address was stored.
                        Prefs.set(this, "object_kyc", object_kyc.toString());
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("", "::_ ContactActivity | onButtonLit | exception " + e.toString());
                }
            }
        } else {
            // Only the first failing field is reported, checked in form order, so fixing one field
            // on each tap walks the user through the rest.
            bSave.setBackgroundColor(Color.parseColor("#49434c"));
            if (isSubmit) {
                if (!isfName) {
                    alert("First Name", "Please enter your legal first name.");
                } else if (!islName) {
                    alert("Last Name", "Please enter your legal last name.");
                } else if (!isEmail) {
                    alert("Invalid Email", "Please enter a valid email.");
                } else if (!isPhone) {
                    alert("Invalid Phone", "Please enter a valid mobile phone number.");
                } else if (!isDoB) {
                    alert("Invalid Birthday", "Please enter a valid date of birth.");
                } else if (!isSSN) {
                    alert("Invalid SSN", "Please enter a valid Social Security number.");
                }
            }
        }

    }

    /**
     * Runs only for the positive button; cancel just closes the dialog. It locks the screen, shows
     * the spinner, rebuilds the contact entry from the inputs, merges it with the stored address
     * array and posts the result off the UI thread.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    // Setting this before any work makes dispatchTouchEvent and onBackPressed
                    // ignore input until one of the failure paths or finish() ends the submission.
                    isScreenEnabled = false;
                    bSave.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(Prefs.get(MonarchPayKycContactActivity.this, "object_user"));
                    JSONObject object_contact = new JSONObject();
                    object_contact.put("session", object.getString("session"));
                    object_contact.put("fName", eFName.getText().toString().trim());
                    object_contact.put("lName", eLName.getText().toString().trim());
                    object_contact.put("email", eEmail.getText().toString().trim());
                    object_contact.put("password", object.getString("password"));
                    object_contact.put("payment_methods", object.getString("payment_methods"));
                    object_contact.put("phone", ePhone.getText().toString().trim());
                    object_contact.put("dob", eDoB.getText().toString().trim());
                    object_contact.put("ssn", eSSN.getText().toString().trim());
                    JSONArray array = new JSONArray();
                    array.put(object_contact);
                    JSONObject object_address = new JSONObject(Prefs.get(MonarchPayKycContactActivity.this, "object_kyc"));
                    JSONArray array_address = object_address.getJSONArray("address");
                    final JSONObject object_kyc = new JSONObject();
                    object_kyc.put("contact", array);
                    object_kyc.put("address", array_address);
                    // The values are read back from the merged object just built, so the request
                    // body matches exactly what is saved on success.
                    final String session = object_kyc.getJSONArray("contact").getJSONObject(0).getString("session");
                    String fName = object_kyc.getJSONArray("contact").getJSONObject(0).getString("fName");
                    String lName = object_kyc.getJSONArray("contact").getJSONObject(0).getString("lName");
                    String email = object_kyc.getJSONArray("contact").getJSONObject(0).getString("email");
                    String password = object_kyc.getJSONArray("contact").getJSONObject(0).getString("password");
                    String payment_methods = object_kyc.getJSONArray("contact").getJSONObject(0).getString("payment_methods");
                    String phone = object_kyc.getJSONArray("contact").getJSONObject(0).getString("phone");
                    String dob = object_kyc.getJSONArray("contact").getJSONObject(0).getString("dob");
                    String ssn = object_kyc.getJSONArray("contact").getJSONObject(0).getString("ssn");
                    // Only the first element of the stored address array is sent. Its keys
                    // address, suite, city, state and zip become street1, street2, city, state and
                    // postalCode, and the country is fixed.
                    String address = object_kyc.getJSONArray("address").getJSONObject(0).getString("address");
                    String suite = object_kyc.getJSONArray("address").getJSONObject(0).getString("suite");
                    String city = object_kyc.getJSONArray("address").getJSONObject(0).getString("city");
                    String state = object_kyc.getJSONArray("address").getJSONObject(0).getString("state");
                    String zip = object_kyc.getJSONArray("address").getJSONObject(0).getString("zip");
                    final JSONObject object_address_data = new JSONObject();
                    object_address_data.put("street1", address);
                    object_address_data.put("street2", suite);
                    object_address_data.put("city", city);
                    object_address_data.put("state", state);
                    object_address_data.put("postalCode", zip);
                    object_address_data.put("country", "US");
                    final JSONObject objectKyc = new JSONObject();
                    // For example, fName "Ann" and lName "Lee" give name "Ann Lee", and a phone of
                    // "(555) 123 4567" is sent as "+1 (555) 123 4567".
                    objectKyc.put("name", fName + " " + lName);
                    objectKyc.put("email", email);
                    objectKyc.put("phone", "+1 " + phone);
                    objectKyc.put("address", object_address_data);
                    objectKyc.put("DOB", dob);
                    objectKyc.put("SSN", ssn);
                    // The request runs on AsyncTask's background executor so the network call does
                    // not block the UI thread; the dialog listener itself returns at once.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            sleep(500);
                            try {
                                // The session from the contact entry goes with the JSON body. A
                                // null response is turned into an exception so it takes the same
                                // recovery path as a network failure.
                                String response = Http.requestWithToken("POST", Sendwyre.kycURL, 90000, 90000, true, true, objectKyc.toString(), session);
                                if (response == null) throw new Exception();
                                final JSONObject object_wyre = new JSONObject(response);
                                // A response carrying an "error" key is a failure even though a
                                // body arrived; nothing is saved and the screen stays open for
                                // corrections.
                                if (object_wyre.has("error")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                alert("Error Message", object_wyre.getString("error"));
                                                // Throwing right after the alert sends control into
                                                // the catch, so the button label, spinner and input
                                                // lock are restored after the message is shown.
                                                throw new Exception();
                                            } catch (Exception e){
                                                bSave.setText("SUBMIT");
                                                progressBar.setVisibility(View.GONE);
                                                isScreenEnabled = true;
                                            }
                                        }
                                    });
                                } else {
                                    // On success both the merged KYC data and the response are
                                    // stored; the response replaces the one that setupWyre reads,
                                    // so a later visit shows its open field notes.
                                    Prefs.set(MonarchPayKycContactActivity.this, "object_kyc", object_kyc.toString());
                                    Prefs.set(MonarchPayKycContactActivity.this, "object_wyre", object_wyre.toString());
                                    finish();
                                }
                            } catch (Exception e) {
                                // views may only be touched on the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bSave.setText("SUBMIT");
                                        progressBar.setVisibility(View.GONE);
                                        isScreenEnabled = true;
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches failures before the request starts, such as a missing preference key
                    // or a missing address array. onClick runs on the UI thread, so the views are
                    // restored directly.
                    bSave.setText("SUBMIT");
                    progressBar.setVisibility(View.GONE);
                    isScreenEnabled = true;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a submission is in flight so the screen cannot close with
        // a request pending.
        if (isScreenEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled without passing it to any view, so no input
        // reaches the form while the screen is locked.
        if (isScreenEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    TextWatcher fNameWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){
            // A name counts as valid once it has any non-blank character; surrounding spaces are
            // trimmed before the length test.
            if (eFName.getText().toString().trim().length() > 0) {
                isfName = true;
            } else {
                isfName = false;
            }
            onButtonLit(false);
        }
    };

    TextWatcher lNameWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){
            if (eLName.getText().toString().trim().length() > 0) {
                islName = true;
            } else {
                islName = false;
            }
            onButtonLit(false);
        }
    };

    TextWatcher emailWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){
            // The raw, untrimmed text is checked, so the result depends on how Regex.isValidEmail
            // treats surrounding spaces.
            if (Regex.isValidEmail(eEmail.getText().toString())) {
                isEmail = true;
            } else {
                isEmail = false;
            }
            onButtonLit(false);
        }
    };

    /**
     * Masks input as "(xxx) xxx xxxx" and counts the number as valid at exactly 14 characters.
     * Each setText inside a branch fires this watcher again, and that nested call updates the flag
     * and the button, which is why the branches return early.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence sequence, int start, int before, int count){
            if (ePhone.getText().toString().length() == 14) {
                isPhone = true;
            } else {
                isPhone = false;
            }
            // When the last character is removed at index 9, the space after the middle three
            // digits, the digit before it goes too. For example, "(555) 123 " becomes "(555) 123"
            // and then is cut to "(555) 12".
            if (start == 9 && before == 1 && count == 0 && start == sequence.length()) { // Detected Delete on 10-digit
                ePhone.setText(ePhone.getText().toString().substring(0, 8));
                ePhone.setSelection(ePhone.getText().length());
                return;
            }
            // Typing the ninth character, at index 8, appends the space after the middle digits,
            // so "(555) 123" becomes "(555) 123 ".
            if ((start == 6 && before == 2 && count == 3) || (start == 8 && before == 0 && count == 1)) { // Detected Space After '(xxx)'
                ePhone.setText(ePhone.getText().toString() + " ");
                ePhone.setSelection(ePhone.getText().length());
                return;
            }
            // Deleting the space after ")" leaves "(555)", which is cut to "(55" so the bracket
            // and the last area-code digit go together.
            if (start == 5 && before == 1 && count == 0 && start == sequence.length()) { // Detected Delete on ')'
                ePhone.setText(ePhone.getText().toString().substring(0, 3));
                ePhone.setSelection(ePhone.getText().length());
                return;
            }
            // Typing the fourth character, at index 3, closes the area code, so "(555" becomes
            // "(555) ".
            if ((start == 2 && before == 1 && count == 2) || (start == 3 && before == 0 && count == 1)) { // Detected ')' After 3 First Digits
                ePhone.setText(ePhone.getText().toString() + ") ");
                ePhone.setSelection(ePhone.getText().length());
                return;
            }
            // Deleting back to just "(" clears the field, so the next digit starts the mask again.
            if (start == 1 && before == 1 && count == 0 && start == sequence.length()) { // Detected Delete on '('
                ePhone.setText("");
                return;
            }
            // The first digit typed into an empty field gets an opening bracket, so "5" becomes
            // "(5".
            if (start == 0 && before == 0 && count == 1) { // Detected Actual Number Input
                ePhone.setText("(" + sequence.toString());
                ePhone.setSelection(ePhone.getText().length());
                return;
            }
            onButtonLit(false);
        }
    };

    /**
     * Masks input as "yyyy-mm-dd", with dashes appended after the fourth and sixth digits, and
     * counts the date as valid at exactly 10 characters, for example "1990-05-21".
     */
    TextWatcher dobWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){
            if (eDoB.getText().toString().length() == 10) {
                isDoB = true;
            } else {
                isDoB = false;
            }
            // Removing the character at index 7, the second dash, also drops the digit before it:
            // "1990-05-" with its dash deleted becomes "1990-05", then "1990-0".
            if (start == 7 && before == 1 && count == 0) { // Detected Delete on |-
                eDoB.setText(eDoB.getText().toString().substring(0, 6));
                eDoB.setSelection(eDoB.getText().length());
                return;
            }
            // Removing the first dash at index 4 also drops the digit before it: "1990" becomes
            // "199". This branch does not return, so the remaining checks and onButtonLit still
            // run.
            if (start == 4 && before == 1 && count == 0) { // Detected Delete on -
                eDoB.setText(eDoB.getText().toString().substring(0, 3));
                eDoB.setSelection(eDoB.getText().length());
            }
            // Typing the character at index 6 ends the month, so "1990-05" becomes "1990-05-".
            if (start == 6 && before == 0 && count == 1) { // Detected Add Second '-'
                eDoB.setText(eDoB.getText().toString() + "-");
                eDoB.setSelection(eDoB.getText().length());
                return;
            }
            // Typing the character at index 3 ends the year, so "1990" becomes "1990-".
            if (start == 3 && before == 0 && count == 1) { // Detected Add First '-'
                eDoB.setText(eDoB.getText().toString() + "-");
                eDoB.setSelection(eDoB.getText().length());
                return;
            }
            onButtonLit(false);
        }
    };

    /**
     * Masks input as "xxx-xx-xxxx" and counts it as valid at exactly 11 characters, for example
     * "123-45-6789". No branch returns, so every check runs and onButtonLit is always reached.
     */
    TextWatcher ssnWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){
            if (eSSN.getText().toString().length() == 11) {
                isSSN = true;
            } else {
                isSSN = false;
            }
            // Removing the second dash at index 6 also drops the digit before it: "123-45" is cut
            // to "123-4".
            if (start == 6 && before == 1 && count == 0) { // Detected Delete on -|
                eSSN.setText(eSSN.getText().toString().substring(0, 5));
                eSSN.setSelection(eSSN.getText().length());
            }
            // Typing the character at index 5 appends the second dash, so "123-45" becomes
            // "123-45-".
            if (start == 5 && before == 0 && count == 1) { // Detected Add Second '-'
                eSSN.setText(eSSN.getText().toString() + "-");
                eSSN.setSelection(eSSN.getText().length());
            }
            // Removing the first dash at index 3 also drops the digit before it: "123" is cut to
            // "12".
            if (start == 3 && before == 1 && count == 0) { // Detected Delete on -
                eSSN.setText(eSSN.getText().toString().substring(0, 2));
                eSSN.setSelection(eSSN.getText().length());
            }
            // Typing the third digit, at index 2, appends the first dash, so "123" becomes "123-".
            if (start == 2 && before == 0 && count == 1) { // Detected Add First '-'
                eSSN.setText(eSSN.getText().toString() + "-");
                eSSN.setSelection(eSSN.getText().length());
            }
            onButtonLit(false);
        }
    };

    /**
     * Shared by the save button and the back icon; a save tap runs onButtonLit(true), and back
     * closes the screen without saving anything.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bSave:
                    onButtonLit(true);
                    break;
                case R.id.iBack:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
