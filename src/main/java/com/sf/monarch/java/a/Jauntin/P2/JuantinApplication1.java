/*
 * Runs the first registration screen, which collects name, email, phone, gender and birth date and
 * writes them into the shared Jauntin.objectApplicationInApp. onCreate builds the gender adapter,
 * binds the views and, in edit mode, prefills the fields from that shared object. Two text
 * watchers insert or remove separator characters as the user types, detaching themselves while
 * they rewrite the text so that their own edits don't trigger them again. The continue click
 * validates the input, stores the fields, then either opens JuantinApplication2 or, in edit mode,
 * notifies JuantinApplication4 and closes.
 */
package com.sf.monarch.java.a.Jauntin.P2;

import android.app.Activity;
import android.content.Intent;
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
import com.util.classes.Regex;
import com.util.extensions.ActivityX;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JuantinApplication1 extends ActivityX {
    /**
     * Static reference to the most recently created instance, set in onCreate, so other screens
     * can reach this activity.
     */
    public static Activity activity;

    /**
     * Pool used only for the delayed keyboard-mode switch in onResume; onDestroy shuts it down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Handle of the most recently submitted delayed task, kept so onDestroy can cancel it.
     */
    private Future future;

    private EditText eFirst, eMiddle, eLast, eEmail, ePhone, eBirthday;
    private ImageView iBack;
    private Spinner spinner;
    private TextView selected, textButton;
    private View vContinue;

    /**
     * Backs the gender spinner; setupAdapter must run before setupLayout, which attaches it.
     */
    private ArrayAdapter<String> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_register_1);
        portraitMode();
        activity = this;
        try {
            setupAdapter();
            setupLayout();
            // In edit mode, fields come from the shared object; org.json getString throws when a
            // key is absent, so a missing key ends the prefill at that point and the catch below
            // drops the exception.
            if (getIntent().getBooleanExtra("edit", false)) {
                eFirst.setText(Jauntin.objectApplicationInApp.getString("firstName"));
                eMiddle.setText(Jauntin.objectApplicationInApp.getString("middleInitial"));
                eLast.setText(Jauntin.objectApplicationInApp.getString("lastName"));
                eEmail.setText(Jauntin.objectApplicationInApp.getString("email"));
                ePhone.setText(Jauntin.objectApplicationInApp.getString("phone"));
                eBirthday.setText(Jauntin.objectApplicationInApp.getString("dateOfBirth"));
                textButton.setText("SAVE");
                // Spinner positions follow setupAdapter: 0 is "SELECT", 1 is "M", 2 is "F", so any
                // gender other than M selects F; changing the selection fires
                // onItemSelectedListener, which copies the label into selected.
                if (Jauntin.objectApplicationInApp.getString("gender").equalsIgnoreCase("M")) {
                    spinner.setSelection(1);
                } else {
                    spinner.setSelection(2);
                }
            }
        } catch (Exception e) { }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard starts with no layout adjustment; a pool thread waits via sleep(2500) and
        // then switches the window to pan mode on the UI thread, and every resume submits a new
        // task and overwrites future.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        future = executorService.submit(() -> {
            sleep(2500);
            runOnUiThread(() -> this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN));
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending keyboard task with interruption so it doesn't touch the window after
        // destruction, then stops the pool.
        if (future!=null) {
            future.cancel(true);
            future = null;
        }
        executorService.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupAdapter() {
        // Index 0 is a placeholder; the click handler treats position 0 as no gender chosen.
        List<String> list = new ArrayList<>();
        list.add("SELECT");
        list.add("M");
        list.add("F");

        // The custom row layout draws the closed spinner while the platform layout draws the
        // dropdown rows.
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.activity_jauntin_register_1_adapter, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void setupLayout() {
        eFirst = (EditText) findViewById(R.id.eFirst);
        eMiddle = (EditText) findViewById(R.id.eMiddle);
        eLast = (EditText) findViewById(R.id.eLast);
        eEmail = (EditText) findViewById(R.id.eEmail);
        ePhone = (EditText) findViewById(R.id.ePhone);
        ePhone.addTextChangedListener(textWatcherPhone);
        eBirthday = (EditText) findViewById(R.id.eBirthday);
        eBirthday.addTextChangedListener(textWatcherBirthday);

        iBack = (ImageView) findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelected(false);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        selected = (TextView) findViewById(R.id.selected);
        textButton = (TextView) findViewById(R.id.textButton);
        vContinue = findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);
    }

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Log.e("::_onItemSelected ", "position "+pos+" id "+id);
            // The placeholder is ignored, so selected keeps whatever label it held before.
            if (pos==0) return;
            String str = parent.getItemAtPosition(pos).toString();
            runOnUiThread(() -> {
                selected.setText(str);
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    TextWatcher textWatcherPhone = new TextWatcher() {
        public void   beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void   onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the third digit turns "123" into "(123) " with the cursor at the end; the
            // watcher is detached during setText so the rewrite isn't handled as typing.
            if (start==2 && before == 0 && count == 1) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                ePhone.setText("("+ePhone.getText().toString()+") ");
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            } else if (start==5 && before == 1 && count == 0 && s.length() == 5) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                String str = ePhone.getText().toString().replaceAll(" ","").replaceAll("\\(","").replaceAll("\\)","").substring(0,2);
                ePhone.setText(str);
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            } else if (start==6 && before == 1 && count == 0) {
                ePhone.removeTextChangedListener(textWatcherPhone);

                ePhone.setText(ePhone.getText().toString());
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            } else if (start==8 && before == 0 && count == 1) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                ePhone.setText(ePhone.getText().toString()+"-");
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            } else if (start==9 && before == 1 && count == 0 && s.length() == 9) {
                ePhone.removeTextChangedListener(textWatcherPhone);
                String str = ePhone.getText().toString().substring(0,8);
                ePhone.setText(str);
                ePhone.setSelection(ePhone.getText().toString().length());
                ePhone.addTextChangedListener(textWatcherPhone);
            }
        }
        public void   afterTextChanged(Editable s) { }
    };

    TextWatcher textWatcherBirthday = new TextWatcher() {
        public void   beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void   onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the fourth character appends a separator, so "1990" becomes "1990-".
            if (start==3 && before == 0 && count == 1) {
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                eBirthday.setText(eBirthday.getText().toString() + "-");
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            } else if (start==4 && before == 1 && count == 0) {
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                String str = eBirthday.getText().toString().substring(0, 3);
                eBirthday.setText(str);
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            } else if (start==6 && before == 0 && count == 1) {
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                eBirthday.setText(eBirthday.getText().toString() + "-");
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            } else if (start==7 && before == 1 && count == 0) {
                eBirthday.removeTextChangedListener(textWatcherBirthday);
                String str = eBirthday.getText().toString().substring(0, 6);
                eBirthday.setText(str);
                eBirthday.setSelection(eBirthday.getText().toString().length());
                eBirthday.addTextChangedListener(textWatcherBirthday);
            }
        }
        public void   afterTextChanged(Editable s) { }
    };

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.vContinue:
                // Runs before validation, so the click throttling applies even when a check below
                // returns early.
                stopExtraClick(vContinue,1500);
                try {
                    String first = eFirst.getText().toString();
                    String middle = eMiddle.getText().toString();
                    String last = eLast.getText().toString();
                    String email = eEmail.getText().toString();
                    String phone = ePhone.getText().toString();
                    String gender = selected.getText().toString();
                    String birthday = eBirthday.getText().toString();
                    // First name, last name, email, gender and birthday are required, and a
                    // missing one returns silently; only a malformed email shows an alert, while
                    // the middle initial and phone may be empty.
                    if (first.isEmpty()) return;
                    if (last.isEmpty()) return;
                    if (email.isEmpty()) return;
                    if (spinner.getSelectedItemPosition() == 0) return;
                    if (birthday.isEmpty()) return;
                    if (!Regex.isValidEmail(email)) {
                        alert("Invalid Email", "Please enter a valid email.");
                        return;
                    }
                    // The package, payment term and terms flag are fixed values stored with every
                    // submission alongside the entered fields.
                    Jauntin.objectApplicationInApp.put("package","silver");
                    Jauntin.objectApplicationInApp.put("paymentTerm","monthly");
                    Jauntin.objectApplicationInApp.put("agreedToTerms",1);
                    Jauntin.objectApplicationInApp.put("firstName", first);
                    Jauntin.objectApplicationInApp.put("middleInitial", middle);
                    Jauntin.objectApplicationInApp.put("lastName", last);
                    Jauntin.objectApplicationInApp.put("email", email);
                    Jauntin.objectApplicationInApp.put("phone", phone);
                    // Any label other than "M" (case-insensitive) is stored as "F".
                    Jauntin.objectApplicationInApp.put("gender", !gender.equalsIgnoreCase("M") ? "F" : "M");
                    Jauntin.objectApplicationInApp.put("dateOfBirth", birthday);
                    // Edit mode casts the static JuantinApplication4.activity and calls its
                    // listener.onLayoutChange() before closing, so that screen must already have
                    // been created; otherwise the next registration step opens.
                    if (getIntent().getBooleanExtra("edit",false)) {
                        ((JuantinApplication4) JuantinApplication4.activity).listener.onLayoutChange();
                        finish();
                    } else {
                        startActivity(new Intent(this, JuantinApplication2.class));
                    }
                } catch (Exception ex) { }
                break;
            // The back icon closes the screen without storing anything.
            case R.id.iBack: finish(); break;
        }
    };



    /**
     * Callback type that other screens use through the listener field below to close this
     * activity.
     */
    public interface listener {public void onKill();}
    public JuantinApplication1.listener listener = new JuantinApplication1.listener() {
        public void onKill() { finish(); }
    };
}
