/*
 * Lets the user edit the personal details held in the shared JSON object
 * Jauntin.objectApplicationInApp and then post them. onCreate builds the gender adapter, binds the
 * views and fills the fields from that object; any failure there is only logged. Two TextWatchers
 * add and remove punctuation as the phone number and birthday are typed. On continue, the form is
 * checked and written back into the shared object, and a copy is posted on the executor; a reply
 * that parses is stored in Prefs and closes the screen. The same executor runs a delayed
 * keyboard-mode switch from onResume, and onDestroy cancels that switch and shuts the pool down.
 */
package com.sf.monarch.java.a.Jauntin.P6;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Regex;
import com.util.extensions.ActivityX;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class JuantinEnrollmentEdit1 extends ActivityX {

    /**
     * globals
     */
    public static Activity activity;
    private ArrayAdapter<String> arrayAdapter;
    private EditText eFirst, eMiddle, eLast, eEmail, ePhone, eBirthday;
    private ImageView imageBack;
    private Spinner spinner;
    private TextView selected, textButton;
    private View vContinue;
    /**
     * Handle to the delayed keyboard-mode task from the latest onResume, kept so onDestroy can
     * cancel it; each resume overwrites it.
     */
    private Future future;
    /**
     * Shared by the keyboard-mode task and the save post. Once onDestroy shuts it down, further
     * submit calls are rejected.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * activity state change
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_enrollment_edit_1);
        portraitMode();
        // Points at the most recently created instance of this screen until it is destroyed.
        activity = this;
        try {
            // toString(2) throws if the shared object is null, and the catch then skips every
            // setup step below, so the views stay unbound.
            Log.e("::_", "enrollment 1 objectApplicationInApp " + Jauntin.objectApplicationInApp.toString(2));
            // Order matters: setupLayout attaches the adapter to the spinner, so the adapter must
            // exist first, and setupObject writes into views that setupLayout binds.
            setupAdapter();
            setupLayout();
            setupObject();
        }
        catch(Exception exception) {
            Log.e("::_", "enrollment 1 exception " + exception.getMessage());
        }
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
        // The keyboard first neither resizes nor pans the window; the pool task switches it to pan
        // mode once sleep(2500) returns, posting back to the UI thread because window calls belong
        // there.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        future = executorService.submit(() -> {
            sleep(2500);

            runOnUiThread(() -> {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            });
        });
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        if(future != null) {
            // cancel(true) interrupts the sleeping task so it does not change the window after the
            // screen is destroyed.
            future.cancel(true);
            future = null;
        }
        // shutdown, unlike shutdownNow, lets a save post that is already submitted run to
        // completion.
        executorService.shutdown();

        // Clears the static only if no newer instance has replaced it since.
        if(activity == this) {
            activity = null;
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * functions
     */
    private void setupAdapter() {
        List<String> list = new ArrayList<String>();
        // Position 0 is a placeholder. The save check rejects it, onItemSelected ignores it, and
        // setupObject relies on "M" and "F" sitting at positions 1 and 2.
        list.add("SELECT");
        list.add("M");
        list.add("F");
        arrayAdapter = new ArrayAdapter<>(this, R.layout.activity_jauntin_register_1_adapter, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void setupLayout() {
        eFirst = (EditText) findViewById(R.id.eFirst);
        eMiddle = (EditText) findViewById(R.id.eMiddle);
        eLast = (EditText) findViewById(R.id.eLast);
        eEmail = (EditText) findViewById(R.id.eEmail);
        // Each watcher is attached before setupObject fills the fields, so prefilled text also
        // passes through it.
        ePhone = (EditText) findViewById(R.id.ePhone); ePhone.addTextChangedListener(textWatcherPhone);
        eBirthday = (EditText) findViewById(R.id.eBirthday); eBirthday.addTextChangedListener(textWatcherBirthday);

        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelected(false);
        spinner.setOnItemSelectedListener(onItemSelectedListener);

        selected = (TextView) findViewById(R.id.selected);
        textButton = (TextView) findViewById(R.id.textButton);

        vContinue = findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);
    }

    private void setupObject() {
        try {
            // getString throws on a missing or null key, so the first such key stops the rest from
            // being filled, and the error is only logged. setText replaces the whole text with
            // start 0, which matches no watcher branch, so stored phone and birthday values appear
            // unchanged.
            eFirst.setText(Jauntin.objectApplicationInApp.getString("firstName"));
            eMiddle.setText(Jauntin.objectApplicationInApp.getString("middleInitial"));
            eLast.setText(Jauntin.objectApplicationInApp.getString("lastName"));
            eEmail.setText(Jauntin.objectApplicationInApp.getString("email"));
            ePhone.setText(Jauntin.objectApplicationInApp.getString("phone"));
            eBirthday.setText(Jauntin.objectApplicationInApp.getString("dateOfBirth"));
            textButton.setText("SAVE");

            String gender = Jauntin.objectApplicationInApp.getString("gender");
            // Any stored gender other than "M", with case ignored, selects position 2, "F".
            if(gender.equalsIgnoreCase("M")) {
                spinner.setSelection(1);
            }
            else {
                spinner.setSelection(2);
            }
        }
        catch(Exception exception) {
            Log.e("::_", "enrollment exception " + exception.getMessage());
        }
    }

    /**
     * listener(s)
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Choosing position 1 or 2 copies that label into the selected TextView, which the save
        // handler reads as the gender. Position 0 returns early and leaves the earlier text in
        // place.
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.e("::_onItemSelected ", "position " + position + " id " + id);
            if (position == 0) {
                return;
            }

            String item = parent.getItemAtPosition(position).toString();
            // This callback already runs on the UI thread, where runOnUiThread runs the update at
            // once.
            runOnUiThread(() -> {
                selected.setText(item);
            });
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    TextWatcher textWatcherPhone = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the third digit at index 2 turns "12" into "123", which is rewritten as
            // "(123) " with the cursor at the end. The watcher is removed around setText because
            // setText would otherwise call it again.
            if(start == 2 && before == 0 && count == 1) { // (###)
                ePhone.removeTextChangedListener(textWatcherPhone);
                ePhone.setText("(" + ePhone.getText().toString() + ") ");
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            }
            else if(start == 5 && before == 1 && count == 0 && s.length() == 5) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                String string = ePhone.getText().toString().replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").substring(0, 2);
                ePhone.setText(string);
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            }
            else if(start == 6 && before == 1 && count == 0) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                ePhone.getText().toString().replace(" ", "");
                ePhone.getText().toString().replace("(", "");
                ePhone.getText().toString().replace(")", "");
                ePhone.getText().toString().substring(2);
                ePhone.setText(ePhone.getText().toString());
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            }
            else if(start == 8 && before == 0 && count == 1) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                ePhone.setText(ePhone.getText().toString() + "-");
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            }
            else if(start == 9 && before == 1 && count == 0 && s.length() == 9) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                String string = ePhone.getText().toString().substring(0, 8);
                ePhone.setText(string);
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher textWatcherBirthday = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing a fourth character at index 3 turns "1990" into "1990-". The same remove,
            // set, re-add pattern stops setText from calling the watcher again.
            if(start == 3 && before == 0 && count == 1) {
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                eBirthday.setText(eBirthday.getText().toString() + "-");
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            }
            else if(start == 4 && before == 1 && count == 0) {
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                String string = eBirthday.getText().toString().substring(0, 3);
                eBirthday.setText(string);
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            }
            else if(start == 6 && before == 0 && count == 1) {
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                eBirthday.setText(eBirthday.getText().toString() + "-");
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            }
            else if(start == 7 && before == 1 && count == 0) {
                // Deleting the hyphen at index 7 of "1990-01-" leaves "1990-01", cut to "1990-0";
                // at least seven characters remain, so the cut is in range.
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                String string = eBirthday.getText().toString().substring(0, 6);
                eBirthday.setText(string);
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    View.OnClickListener onClickListener = view -> {
        switch(view.getId()) {
            case R.id.imageBack:
                finish();
                break;

            case R.id.vContinue:
                stopExtraClick(vContinue, 1500);

                Log.e("::_enrollment1 ", "objectApplicationInApp " + Jauntin.objectApplicationInApp);
                try {
                    String first = eFirst.getText().toString();
                    String middle = eMiddle.getText().toString();
                    String last = eLast.getText().toString();
                    String email = eEmail.getText().toString();
                    String phone = ePhone.getText().toString();
                    // The gender comes from the TextView that onItemSelected fills, not from the
                    // spinner itself.
                    String gender = selected.getText().toString();
                    String birthday = eBirthday.getText().toString();

                    // Middle initial and phone may be empty. A blank required field or the
                    // placeholder gender returns without any message.
                    if(first.isEmpty() || last.isEmpty() || email.isEmpty() ||
                            spinner.getSelectedItemPosition() == 0 || birthday.isEmpty()) {
                        return;
                    }

                    boolean valid = Regex.isValidEmail(email);
                    if(!valid) {
                        alert("Invalid Email", "Please enter a valid email.");
                        return;
                    }

                    // These three values are written on every save, whatever the form holds.
                    Jauntin.objectApplicationInApp.put("package", "silver");
                    Jauntin.objectApplicationInApp.put("paymentTerm", "monthly");
                    Jauntin.objectApplicationInApp.put("agreedToTerms", 1);
                    Jauntin.objectApplicationInApp.put("firstName", first);
                    Jauntin.objectApplicationInApp.put("middleInitial", middle);
                    Jauntin.objectApplicationInApp.put("lastName", last);
                    Jauntin.objectApplicationInApp.put("email", email);
                    Jauntin.objectApplicationInApp.put("phone", phone);
                    // Any label other than "M" is stored as "F".
                    Jauntin.objectApplicationInApp.put("gender", gender.equalsIgnoreCase("M") ? "M" : "F");
                    Jauntin.objectApplicationInApp.put("dateOfBirth", birthday);

                    Log.e("::_", "enrollment1 address2 " + Jauntin.objectApplicationInApp.optString("address2"));
                    // An absent "address2", a JSON null or the string "null" is replaced with "".
                    if(Jauntin.objectApplicationInApp.isNull("address2") ||
                            Jauntin.objectApplicationInApp.optString("address2").equalsIgnoreCase("null")) {
                        Jauntin.objectApplicationInApp.put("address2", "");
                    }

                    Log.e("::_", "enrollment1 ending objectApplicationInApp " + Jauntin.objectApplicationInApp.toString(2));

                    // The post runs off the UI thread on a copy of the object. A null response or a
                    // body that does not parse as a JSON object leaves the screen open with a
                    // message. Only a parsed response finishes the screen.
                    JSONObject snapshot = new JSONObject(Jauntin.objectApplicationInApp.toString());
                    executorService.submit(() -> {
                        try {
                            String string = Https.post("https://api.user.service.example/user/service/health/application", snapshot, Objects.session(this));
                            if (string == null)
                                throw new Exception();

                            Log.e("::_", "enrollment return objectApplicationInApp " + snapshot.toString(2));

                            JSONObject object = new JSONObject(string);
                            Log.e("::_", "enrollment return str " + object.toString(2));

                            // Both the posted copy and the raw reply are stored, and only after
                            // the reply has parsed as JSON.
                            Prefs.set(this, "jauntin_healthcare_application", snapshot.toString());
                            Prefs.set(this, "jauntin_healthcare_application_jauntin", string);

                            runOnUiThread(() -> {
                                finish();
                            });
                        } catch (Exception exception) {
                            Log.e("::_", "enrollment1 post exception " + exception.getMessage());
                            runOnUiThread(() -> {
                                alert("Error", "Unable to save. Please try again.");
                            });
                        }
                    });
                }
                catch(Exception exception) {
                    // A JSON error here comes before anything is posted, but fields written before
                    // the failing put stay in the shared object.
                    Log.e("::_", "enrollment1 exception " + exception.getMessage());
                    alert("Error", "Unable to save. Please try again.");
                }
                break;
        }
    };
}
