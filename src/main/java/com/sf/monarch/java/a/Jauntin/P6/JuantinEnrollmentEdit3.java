/*
 * Collects up to six dependents and stores them as a JSON array under "dependents" in
 * Jauntin.objectApplicationInApp. Each dependent has a first name, a last name, a dash-formatted
 * birthday, a gender and a relationship. onCreate builds three option lists before binding the
 * views, because setupLayout hands those adapters to the twelve spinners. A relationship listener
 * accepts a choice only when the previous row is complete, then reveals the next row; once any row
 * holds SPOUSE, the other spinners get a list without it. Birthday watchers add and remove dashes
 * as characters are typed, and Continue rebuilds the array from complete rows before opening
 * JuantinApplication4.
 */
package com.sf.monarch.java.a.Jauntin.P6;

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
import com.sf.monarch.java.a.Jauntin.P2.JuantinApplication4;
import com.util.extensions.ActivityX;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner choices are copied into the selectedRelation and selectedGender TextViews. The Continue
 * handler reads the relationship from those TextViews but reads the gender and the completeness
 * checks from the spinners themselves, so the two sources can differ after a spinner is reset to
 * SELECT.
 */
public class JuantinEnrollmentEdit3 extends ActivityX {
    /**
     * Static handle to the live instance, set in onCreate. onDestroy clears it only while it still
     * points at this instance, so destroying an older instance does not wipe the reference to a
     * newer one.
     */
    public static Activity activity;
    /**
     * arrayAdapter offers SPOUSE and DEPENDENT, arrayAdapter2 offers M and F, and arrayAdapter3
     * offers only DEPENDENT. Each starts with a SELECT placeholder at index 0, and every listener
     * and completeness check treats index 0 as "nothing chosen".
     */
    private ArrayAdapter<String> arrayAdapter, arrayAdapter2, arrayAdapter3;
    private EditText editBirthday1, editBirthday2, editBirthday3, editBirthday4, editBirthday5, editBirthday6, editFirst1, editFirst2, editFirst3, editFirst4, editFirst5, editFirst6, editLast1, editLast2, editLast3, editLast4, editLast5, editLast6;
    /**
     * Runs the delayed soft-input change posted by onResume. onDestroy shuts it down with
     * shutdownNow, after which it accepts no further submissions.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Holds only the most recent task from onResume. Each resume overwrites it, so onDestroy can
     * cancel only the last task submitted.
     */
    private Future future;
    private ImageView imageBack;
    private TextView selectedGender1, selectedGender2, selectedGender3, selectedGender4, selectedGender5, selectedGender6, selectedRelation1, selectedRelation2, selectedRelation3, selectedRelation4, selectedRelation5, selectedRelation6, textButton;
    /**
     * Starts empty and is published in onCreate, so the shared object has a dependents key before
     * Continue is ever pressed. The Continue handler replaces this field with a freshly built
     * array on every press.
     */
    private JSONArray array = new JSONArray();
    private Spinner spinnerGender1, spinnerGender2, spinnerGender3, spinnerGender4, spinnerGender5, spinnerGender6, spinnerRelation1, spinnerRelation2, spinnerRelation3, spinnerRelation4, spinnerRelation5, spinnerRelation6;
    /**
     * view2 to view6 and viewRelation2 to viewRelation6 are made visible by the relationship
     * listener of the preceding row. viewDependent1 to viewDependent6 are made visible by the
     * row's own listener. Nothing in this class sets any of them back to hidden.
     */
    private View vContinue, view2, view3, view4, view5, view6, viewDependent1, viewDependent2, viewDependent3, viewDependent4, viewDependent5, viewDependent6, viewRelation2, viewRelation3, viewRelation4, viewRelation5, viewRelation6;

    /**
     * Order matters here: the layout must be inflated before setupLayout looks views up, and the
     * adapters must exist before setupLayout assigns them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_enrollment_edit_3);
        portraitMode();
        // Assigned before setup, so the static handle is set even if a later setup step throws.
        activity = this;
        try {
            // The three adapter setups run before setupLayout, which passes arrayAdapter and
            // arrayAdapter2 to the spinners. Reversing the order would hand null to setAdapter.
            setupAdapter();
            setupAdapter2();
            setupAdapter3();
            setupLayout();
            // Publishes the empty array at once, so "dependents" exists on the shared object even
            // if the user leaves without pressing Continue.
            Jauntin.objectApplicationInApp.put("dependents", array);
            // toString(2) pretty-prints with a two-space indent and can throw JSONException, which
            // the surrounding try catches along with the put above.
            Log.e("::_", "enrollmentEdit3 objectApplicationInApp " + Jauntin.objectApplicationInApp.toString(2));
        } catch (Exception e) {
            // A failure anywhere in setup is only logged. The screen stays open with whatever
            // views were bound before the failing step.
            Log.e("::_JuantinP3", "onCreate exception " + e.getMessage());
        }
    }

    /*
     * ########################################################################################
     * LIFECYCLE METHODS
     * ########################################################################################
     * */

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
        // For each resume the window starts with ADJUST_NOTHING, so the layout does not shift when
        // the keyboard appears. The background task below switches to ADJUST_PAN afterwards, which
        // pans the window to keep the focused field visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The wait runs on the executor so the UI thread is not blocked. The window change is
        // posted back with runOnUiThread so that it runs on the UI thread, after the sleep(2500)
        // call returns.
        future = executorService.submit(() -> {
            sleep(2500);
            runOnUiThread(() -> {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            });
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
        // cancel(true) asks for the worker to be interrupted if the task is still running, so the
        // pending mode switch is abandoned. Nulling the field drops the reference to the finished
        // or cancelled task.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        // shutdownNow stops the pool and interrupts any task still running. This is safe to do
        // here because onResume never runs again on a destroyed activity.
        executorService.shutdownNow();
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * ########################################################################################
     * OTHER METHODS
     * ########################################################################################
     * */

    private void setupAdapter() {
        // Relationship options for the first setup of all six relationship spinners. The SELECT
        // entry at index 0 is the placeholder that every relationship listener ignores.
        List<String> list = new ArrayList<>();
        list.add("SELECT");
        list.add("SPOUSE");
        list.add("DEPENDENT");
        // The same adapter instance is shared by all six relationship spinners; the dropdown rows
        // use the platform's simple dropdown layout.
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.activity_jauntin_register_1_adapter, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Gender options. Continue writes the selected item text, and it only includes rows whose
     * gender is not at index 0, so every exported gender is M or F.
     */
    private void setupAdapter2() {
        List<String> list = new ArrayList<>();
        list.add("SELECT");
        list.add("M");
        list.add("F");
        arrayAdapter2 = new ArrayAdapter<String>(this, R.layout.activity_jauntin_register_1_adapter, list);
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reduced relationship list without SPOUSE. It replaces the full list on the other
     * relationship spinners whenever a row holds SPOUSE, so SPOUSE is no longer offered on them.
     */
    private void setupAdapter3() {
        List<String> list = new ArrayList<>();
        list.add("SELECT");
        list.add("DEPENDENT");
        arrayAdapter3 = new ArrayAdapter<String>(this, R.layout.activity_jauntin_register_1_adapter, list);
        arrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Binds every view and attaches the watchers and listeners. It must run after the three
     * adapter setups, because it hands their adapters to the spinners.
     */
    private void setupLayout() {
        editFirst1 = findViewById(R.id.editFirst1);
        editFirst2 = findViewById(R.id.editFirst2);
        editFirst3 = findViewById(R.id.editFirst3);
        editFirst4 = findViewById(R.id.editFirst4);
        editFirst5 = findViewById(R.id.editFirst5);
        editFirst6 = findViewById(R.id.editFirst6);
        editLast1 = findViewById(R.id.editLast1);
        editLast2 = findViewById(R.id.editLast2);
        editLast3 = findViewById(R.id.editLast3);
        editLast4 = findViewById(R.id.editLast4);
        editLast5 = findViewById(R.id.editLast5);
        editLast6 = findViewById(R.id.editLast6);

        editBirthday1 = findViewById(R.id.editBirthday1);
        // Each birthday field gets its own watcher because the watcher removes and re-adds itself
        // on that exact field while reformatting.
        editBirthday1.addTextChangedListener(textBirthday1);
        editBirthday2 = findViewById(R.id.editBirthday2);
        editBirthday2.addTextChangedListener(textBirthday2);
        editBirthday3 = findViewById(R.id.editBirthday3);
        editBirthday3.addTextChangedListener(textBirthday3);
        editBirthday4 = findViewById(R.id.editBirthday4);
        editBirthday4.addTextChangedListener(textBirthday4);
        editBirthday5 = findViewById(R.id.editBirthday5);
        editBirthday5.addTextChangedListener(textBirthday5);
        editBirthday6 = findViewById(R.id.editBirthday6);
        editBirthday6.addTextChangedListener(textBirthday6);

        imageBack = findViewById(R.id.imageBack);
        // The back arrow and Continue share onClickListener, which dispatches on the view id.
        imageBack.setOnClickListener(onClickListener);

        spinnerRelation1 = findViewById(R.id.spinnerRelation1);
        spinnerRelation1.setAdapter(arrayAdapter);
        // setSelected(false) only clears the view's selected state; it does not change the chosen
        // item. A freshly adapted spinner already sits at index 0, which is SELECT.
        spinnerRelation1.setSelected(false);
        // Spinners deliver an initial onItemSelected for position 0 once laid out. The listener's
        // position check ignores that callback, so no row is revealed at startup.
        spinnerRelation1.setOnItemSelectedListener(onRelationSelected1);

        spinnerRelation2 = findViewById(R.id.spinnerRelation2);
        spinnerRelation2.setAdapter(arrayAdapter);
        spinnerRelation2.setSelected(false);
        spinnerRelation2.setOnItemSelectedListener(onRelationSelected2);

        spinnerRelation3 = findViewById(R.id.spinnerRelation3);
        spinnerRelation3.setAdapter(arrayAdapter);
        spinnerRelation3.setSelected(false);
        spinnerRelation3.setOnItemSelectedListener(onRelationSelected3);

        spinnerRelation4 = findViewById(R.id.spinnerRelation4);
        spinnerRelation4.setAdapter(arrayAdapter);
        spinnerRelation4.setSelected(false);
        spinnerRelation4.setOnItemSelectedListener(onRelationSelected4);

        spinnerRelation5 = findViewById(R.id.spinnerRelation5);
        spinnerRelation5.setAdapter(arrayAdapter);
        spinnerRelation5.setSelected(false);
        spinnerRelation5.setOnItemSelectedListener(onRelationSelected5);

        spinnerRelation6 = findViewById(R.id.spinnerRelation6);
        spinnerRelation6.setAdapter(arrayAdapter);
        spinnerRelation6.setSelected(false);
        spinnerRelation6.setOnItemSelectedListener(onRelationSelected6);

        spinnerGender1 = findViewById(R.id.spinnerGender1);
        // Gender spinners keep arrayAdapter2 for the whole life of the screen; no listener swaps
        // their adapter.
        spinnerGender1.setAdapter(arrayAdapter2);
        spinnerGender1.setSelected(false);
        spinnerGender1.setOnItemSelectedListener(onGenderSelected1);

        spinnerGender2 = findViewById(R.id.spinnerGender2);
        spinnerGender2.setAdapter(arrayAdapter2);
        spinnerGender2.setSelected(false);
        spinnerGender2.setOnItemSelectedListener(onGenderSelected2);

        spinnerGender3 = findViewById(R.id.spinnerGender3);
        spinnerGender3.setAdapter(arrayAdapter2);
        spinnerGender3.setSelected(false);
        spinnerGender3.setOnItemSelectedListener(onGenderSelected3);

        spinnerGender4 = findViewById(R.id.spinnerGender4);
        spinnerGender4.setAdapter(arrayAdapter2);
        spinnerGender4.setSelected(false);
        spinnerGender4.setOnItemSelectedListener(onGenderSelected4);

        spinnerGender5 = findViewById(R.id.spinnerGender5);
        spinnerGender5.setAdapter(arrayAdapter2);
        spinnerGender5.setSelected(false);
        spinnerGender5.setOnItemSelectedListener(onGenderSelected5);

        spinnerGender6 = findViewById(R.id.spinnerGender6);
        spinnerGender6.setAdapter(arrayAdapter2);
        spinnerGender6.setSelected(false);
        spinnerGender6.setOnItemSelectedListener(onGenderSelected6);

        // These TextViews mirror the last non-placeholder choice. They keep that text even when
        // the spinner later returns to SELECT, and the Continue handler reads relationships from
        // them.
        selectedRelation1 = findViewById(R.id.selectedRelation1);
        selectedRelation2 = findViewById(R.id.selectedRelation2);
        selectedRelation3 = findViewById(R.id.selectedRelation3);
        selectedRelation4 = findViewById(R.id.selectedRelation4);
        selectedRelation5 = findViewById(R.id.selectedRelation5);
        selectedRelation6 = findViewById(R.id.selectedRelation6);
        selectedGender1 = findViewById(R.id.selectedGender1);
        selectedGender2 = findViewById(R.id.selectedGender2);
        selectedGender3 = findViewById(R.id.selectedGender3);
        selectedGender4 = findViewById(R.id.selectedGender4);
        selectedGender5 = findViewById(R.id.selectedGender5);
        selectedGender6 = findViewById(R.id.selectedGender6);

        textButton = findViewById(R.id.textButton);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view5 = findViewById(R.id.view5);
        view6 = findViewById(R.id.view6);

        // Only rows 2 to 6 have a relationship container to reveal; row 1's relationship spinner
        // can be used from the start.
        viewRelation2 = findViewById(R.id.viewRelation2);
        viewRelation3 = findViewById(R.id.viewRelation3);
        viewRelation4 = findViewById(R.id.viewRelation4);
        viewRelation5 = findViewById(R.id.viewRelation5);
        viewRelation6 = findViewById(R.id.viewRelation6);

        // Each viewDependent container holds one row's name, birthday and gender fields. A row's
        // container is revealed once that row gets a relationship.
        viewDependent1 = findViewById(R.id.viewDependent1);
        viewDependent2 = findViewById(R.id.viewDependent2);
        viewDependent3 = findViewById(R.id.viewDependent3);
        viewDependent4 = findViewById(R.id.viewDependent4);
        viewDependent5 = findViewById(R.id.viewDependent5);
        viewDependent6 = findViewById(R.id.viewDependent6);

        vContinue = findViewById(R.id.vContinue);
        // Continue shares the same click listener as the back arrow.
        vContinue.setOnClickListener(onClickListener);
    }

    /*
     * ########################################################################################
     * LISTENERS
     * ########################################################################################
     * */

    public interface listener {
        /**
         * Callback that lets code holding this instance close the screen through
         * listener.onKill().
         */
        void onKill();
    }

    /**
     * The only implementation here, which simply finishes the activity.
     */
    public listener listener = () -> {
        finish();
    };

    /*
     * ########################################################################################
     * VIEW ON CLICK
     * ########################################################################################
     * */

    View.OnClickListener onClickListener = v -> {
        // Branches on the view id because one listener serves both the back arrow and Continue.
        int id = v.getId();
        if (id == R.id.imageBack) {
            // Back simply finishes this screen without publishing anything new. The shared object
            // keeps whatever "dependents" array was last stored.
            finish();
        } else if (id == R.id.vContinue) {
            // Called with the Continue view and 1500 before any JSON work, so it runs even when
            // building the payload fails.
            stopExtraClick(vContinue, 1500);
            // Any exception in this block is caught and ignored, so a failure skips both
            // publishing the array and starting the next screen.
            try {
                // A new array on each press, so rows that were emptied since an earlier press do
                // not linger in the published list.
                array = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                // A row is included only when first name, last name and birthday are non-empty and
                // its gender spinner is past SELECT; relationship is not checked. Rows are tested
                // independently, so if rows 1 and 3 are complete and row 2 is not, the array holds
                // two entries: row 1 first, then row 3.
                if (!editFirst1.getText().toString().isEmpty() && !editLast1.getText().toString().isEmpty() && !editBirthday1.getText().toString().isEmpty() && spinnerGender1.getSelectedItemPosition() != 0) {
                    jsonObject.put("firstName", editFirst1.getText().toString());
                    jsonObject.put("lastName", editLast1.getText().toString());
                    // Relationship comes from the mirror TextView, lowercased, so SPOUSE becomes
                    // spouse and DEPENDENT becomes dependent. If no relationship was ever chosen
                    // for the row, whatever text the TextView holds is written, lowercased.
                    jsonObject.put("relationshipToAccountHolder", selectedRelation1.getText().toString().toLowerCase());
                    // The birthday is written exactly as typed, dashes included; typing 19900512
                    // yields 1990-05-12. No date validation happens here.
                    jsonObject.put("dateOfBirth", editBirthday1.getText().toString());
                    // getSelectedItem returns the adapter string, which is M or F because position
                    // 0 was excluded in the condition above.
                    jsonObject.put("gender", spinnerGender1.getSelectedItem().toString());

                    // JSONArray.put stores a reference, which is why a new object is created after
                    // each append. Reusing one object would make every entry share the last row's
                    // data.
                    array.put(jsonObject);
                    jsonObject = new JSONObject();
                }

                // Same completeness test and fields as row 1, applied to row 2's views.
                if (!editFirst2.getText().toString().isEmpty() && !editLast2.getText().toString().isEmpty() && !editBirthday2.getText().toString().isEmpty() && spinnerGender2.getSelectedItemPosition() != 0) {
                    jsonObject.put("firstName", editFirst2.getText().toString());
                    jsonObject.put("lastName", editLast2.getText().toString());
                    jsonObject.put("relationshipToAccountHolder", selectedRelation2.getText().toString().toLowerCase());
                    jsonObject.put("dateOfBirth", editBirthday2.getText().toString());
                    jsonObject.put("gender", spinnerGender2.getSelectedItem().toString());

                    array.put(jsonObject);
                    jsonObject = new JSONObject();
                }

                // Row 3 uses the same rule; an incomplete row here is skipped without stopping
                // later rows.
                if (!editFirst3.getText().toString().isEmpty() && !editLast3.getText().toString().isEmpty() && !editBirthday3.getText().toString().isEmpty() && spinnerGender3.getSelectedItemPosition() != 0) {
                    jsonObject.put("firstName", editFirst3.getText().toString());
                    jsonObject.put("lastName", editLast3.getText().toString());
                    jsonObject.put("relationshipToAccountHolder", selectedRelation3.getText().toString().toLowerCase());
                    jsonObject.put("dateOfBirth", editBirthday3.getText().toString());
                    jsonObject.put("gender", spinnerGender3.getSelectedItem().toString());

                    array.put(jsonObject);
                    jsonObject = new JSONObject();
                }

                // Row 4 uses the same rule.
                if (!editFirst4.getText().toString().isEmpty() && !editLast4.getText().toString().isEmpty() && !editBirthday4.getText().toString().isEmpty() && spinnerGender4.getSelectedItemPosition() != 0) {
                    jsonObject.put("firstName", editFirst4.getText().toString());
                    jsonObject.put("lastName", editLast4.getText().toString());
                    jsonObject.put("relationshipToAccountHolder", selectedRelation4.getText().toString().toLowerCase());
                    jsonObject.put("dateOfBirth", editBirthday4.getText().toString());
                    jsonObject.put("gender", spinnerGender4.getSelectedItem().toString());

                    array.put(jsonObject);
                    jsonObject = new JSONObject();
                }

                // Row 5 uses the same rule.
                if (!editFirst5.getText().toString().isEmpty() && !editLast5.getText().toString().isEmpty() && !editBirthday5.getText().toString().isEmpty() && spinnerGender5.getSelectedItemPosition() != 0) {
                    jsonObject.put("firstName", editFirst5.getText().toString());
                    jsonObject.put("lastName", editLast5.getText().toString());
                    jsonObject.put("relationshipToAccountHolder", selectedRelation5.getText().toString().toLowerCase());
                    jsonObject.put("dateOfBirth", editBirthday5.getText().toString());
                    jsonObject.put("gender", spinnerGender5.getSelectedItem().toString());

                    array.put(jsonObject);
                    jsonObject = new JSONObject();
                }

                // Row 6 uses the same rule. It is the last row, so at most six entries can be
                // produced.
                if (!editFirst6.getText().toString().isEmpty() && !editLast6.getText().toString().isEmpty() && !editBirthday6.getText().toString().isEmpty() && spinnerGender6.getSelectedItemPosition() != 0) {
                    jsonObject.put("firstName", editFirst6.getText().toString());
                    jsonObject.put("lastName", editLast6.getText().toString());
                    jsonObject.put("relationshipToAccountHolder", selectedRelation6.getText().toString().toLowerCase());
                    jsonObject.put("dateOfBirth", editBirthday6.getText().toString());
                    jsonObject.put("gender", spinnerGender6.getSelectedItem().toString());

                    array.put(jsonObject);
                    jsonObject = new JSONObject();
                }

                // Overwrites the array published in onCreate. If no row is complete, an empty
                // array is stored and navigation still proceeds.
                Jauntin.objectApplicationInApp.put("dependents", array);
                // Starts the next step without calling finish, so this screen stays underneath it
                // in the back stack.
                startActivity(new Intent(this, JuantinApplication4.class));
            } catch (Exception e) {
            }
        }
    };

    /*
     * ########################################################################################
     * TEXT WATCHERS
     * ########################################################################################
     * */

    TextWatcher textBirthday1 = new TextWatcher() {
        // Left empty; all formatting happens in onTextChanged. There, start is where the edit
        // began, before is how many characters were replaced, and count is how many were inserted.
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Only four exact edit shapes are handled, all single-character inserts or deletes at
        // fixed positions. Any other edit, including a paste with count above 1, passes through
        // unchanged.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp;
            // Typing the fourth character (one inserted at index 3, nothing replaced) appends the
            // first dash. Typing 1, 9, 9, 0 gives 1990-.
            if (start == 3 && before == 0 && count == 1) {
                // The watcher detaches itself before setText, because setText would otherwise call
                // back into this method with the rewritten text. It is re-attached right after the
                // change.
                editBirthday1.removeTextChangedListener(textBirthday1);
                editBirthday1.setText(editBirthday1.getText().toString() + "-");
                // setText replaces the whole content, so the cursor is moved to the end, letting
                // typing continue after the dash.
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            } else if (start == 4 && before == 1 && count == 0) {
                // Deleting the character at index 4, which is the first dash, also drops the
                // character before it. From 1990-, backspace leaves 1990, and substring(0, 3) then
                // leaves 199.
                editBirthday1.removeTextChangedListener(textBirthday1);
                temp = editBirthday1.getText().toString().substring(0, 3);
                editBirthday1.setText(temp);
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            } else if (start == 6 && before == 0 && count == 1) {
                // Typing the seventh character (inserted at index 6) appends the second dash.
                // 1990-0 followed by 5 becomes 1990-05-.
                editBirthday1.removeTextChangedListener(textBirthday1);
                editBirthday1.setText(editBirthday1.getText().toString() + "-");
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            } else if (start == 7 && before == 1 && count == 0) {
                // Deleting the second dash at index 7 also drops the character before it. From
                // 1990-05-, backspace leaves 1990-05, and substring(0, 6) then gives 1990-0.
                editBirthday1.removeTextChangedListener(textBirthday1);
                temp = editBirthday1.getText().toString().substring(0, 6);
                editBirthday1.setText(temp);
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            }
        }
    };

    TextWatcher textBirthday2 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Same dash rules as textBirthday1, bound to editBirthday2. Each watcher names its own
        // field and itself, so all six copies must be changed together.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp;
            if (start == 3 && before == 0 && count == 1) {
                // Detaching before setText keeps the appended dash from re-entering this watcher.
                editBirthday2.removeTextChangedListener(textBirthday2);
                editBirthday2.setText(editBirthday2.getText().toString() + "-");
                editBirthday2.setSelection(editBirthday2.getText().toString().length());
                editBirthday2.addTextChangedListener(textBirthday2);
            } else if (start == 4 && before == 1 && count == 0) {
                editBirthday2.removeTextChangedListener(textBirthday2);
                // Removes the dash together with the preceding character, leaving three
                // characters.
                temp = editBirthday2.getText().toString().substring(0, 3);
                editBirthday2.setText(temp);
                editBirthday2.setSelection(editBirthday2.getText().toString().length());
                editBirthday2.addTextChangedListener(textBirthday2);
            } else if (start == 6 && before == 0 && count == 1) {
                editBirthday2.removeTextChangedListener(textBirthday2);
                editBirthday2.setText(editBirthday2.getText().toString() + "-");
                editBirthday2.setSelection(editBirthday2.getText().toString().length());
                editBirthday2.addTextChangedListener(textBirthday2);
            } else if (start == 7 && before == 1 && count == 0) {
                editBirthday2.removeTextChangedListener(textBirthday2);
                // Removes the second dash together with the preceding character, leaving six
                // characters.
                temp = editBirthday2.getText().toString().substring(0, 6);
                editBirthday2.setText(temp);
                editBirthday2.setSelection(editBirthday2.getText().toString().length());
                editBirthday2.addTextChangedListener(textBirthday2);
            }
        }
    };

    TextWatcher textBirthday3 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Same dash rules, bound to editBirthday3.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp;
            if (start == 3 && before == 0 && count == 1) {
                editBirthday3.removeTextChangedListener(textBirthday3);
                editBirthday3.setText(editBirthday3.getText().toString() + "-");
                editBirthday3.setSelection(editBirthday3.getText().toString().length());
                editBirthday3.addTextChangedListener(textBirthday3);
            } else if (start == 4 && before == 1 && count == 0) {
                editBirthday3.removeTextChangedListener(textBirthday3);
                // Backspace over the first dash also trims the character before it, leaving three
                // characters.
                temp = editBirthday3.getText().toString().substring(0, 3);
                editBirthday3.setText(temp);
                editBirthday3.setSelection(editBirthday3.getText().toString().length());
                editBirthday3.addTextChangedListener(textBirthday3);
            } else if (start == 6 && before == 0 && count == 1) {
                editBirthday3.removeTextChangedListener(textBirthday3);
                editBirthday3.setText(editBirthday3.getText().toString() + "-");
                editBirthday3.setSelection(editBirthday3.getText().toString().length());
                editBirthday3.addTextChangedListener(textBirthday3);
            } else if (start == 7 && before == 1 && count == 0) {
                editBirthday3.removeTextChangedListener(textBirthday3);
                temp = editBirthday3.getText().toString().substring(0, 6);
                editBirthday3.setText(temp);
                editBirthday3.setSelection(editBirthday3.getText().toString().length());
                editBirthday3.addTextChangedListener(textBirthday3);
            }
        }
    };

    TextWatcher textBirthday4 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Same dash rules, bound to editBirthday4.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp;
            if (start == 3 && before == 0 && count == 1) {
                editBirthday4.removeTextChangedListener(textBirthday4);
                editBirthday4.setText(editBirthday4.getText().toString() + "-");
                editBirthday4.setSelection(editBirthday4.getText().toString().length());
                editBirthday4.addTextChangedListener(textBirthday4);
            } else if (start == 4 && before == 1 && count == 0) {
                editBirthday4.removeTextChangedListener(textBirthday4);
                temp = editBirthday4.getText().toString().substring(0, 3);
                editBirthday4.setText(temp);
                editBirthday4.setSelection(editBirthday4.getText().toString().length());
                editBirthday4.addTextChangedListener(textBirthday4);
            } else if (start == 6 && before == 0 && count == 1) {
                editBirthday4.removeTextChangedListener(textBirthday4);
                editBirthday4.setText(editBirthday4.getText().toString() + "-");
                editBirthday4.setSelection(editBirthday4.getText().toString().length());
                editBirthday4.addTextChangedListener(textBirthday4);
            } else if (start == 7 && before == 1 && count == 0) {
                editBirthday4.removeTextChangedListener(textBirthday4);
                // Backspace over the second dash also trims the character before it, leaving six
                // characters.
                temp = editBirthday4.getText().toString().substring(0, 6);
                editBirthday4.setText(temp);
                editBirthday4.setSelection(editBirthday4.getText().toString().length());
                editBirthday4.addTextChangedListener(textBirthday4);
            }
        }
    };

    TextWatcher textBirthday5 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Same dash rules, bound to editBirthday5.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp;
            if (start == 3 && before == 0 && count == 1) {
                editBirthday5.removeTextChangedListener(textBirthday5);
                editBirthday5.setText(editBirthday5.getText().toString() + "-");
                editBirthday5.setSelection(editBirthday5.getText().toString().length());
                editBirthday5.addTextChangedListener(textBirthday5);
            } else if (start == 4 && before == 1 && count == 0) {
                editBirthday5.removeTextChangedListener(textBirthday5);
                // Backspace over the first dash also trims the character before it, leaving three
                // characters.
                temp = editBirthday5.getText().toString().substring(0, 3);
                editBirthday5.setText(temp);
                editBirthday5.setSelection(editBirthday5.getText().toString().length());
                editBirthday5.addTextChangedListener(textBirthday5);
            } else if (start == 6 && before == 0 && count == 1) {
                editBirthday5.removeTextChangedListener(textBirthday5);
                editBirthday5.setText(editBirthday5.getText().toString() + "-");
                editBirthday5.setSelection(editBirthday5.getText().toString().length());
                editBirthday5.addTextChangedListener(textBirthday5);
            } else if (start == 7 && before == 1 && count == 0) {
                editBirthday5.removeTextChangedListener(textBirthday5);
                temp = editBirthday5.getText().toString().substring(0, 6);
                editBirthday5.setText(temp);
                editBirthday5.setSelection(editBirthday5.getText().toString().length());
                editBirthday5.addTextChangedListener(textBirthday5);
            }
        }
    };

    TextWatcher textBirthday6 = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Same dash rules, bound to editBirthday6, the last row.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp;
            if (start == 3 && before == 0 && count == 1) {
                editBirthday6.removeTextChangedListener(textBirthday6);
                editBirthday6.setText(editBirthday6.getText().toString() + "-");
                editBirthday6.setSelection(editBirthday6.getText().toString().length());
                editBirthday6.addTextChangedListener(textBirthday6);
            } else if (start == 4 && before == 1 && count == 0) {
                editBirthday6.removeTextChangedListener(textBirthday6);
                temp = editBirthday6.getText().toString().substring(0, 3);
                editBirthday6.setText(temp);
                editBirthday6.setSelection(editBirthday6.getText().toString().length());
                editBirthday6.addTextChangedListener(textBirthday6);
            } else if (start == 6 && before == 0 && count == 1) {
                editBirthday6.removeTextChangedListener(textBirthday6);
                editBirthday6.setText(editBirthday6.getText().toString() + "-");
                editBirthday6.setSelection(editBirthday6.getText().toString().length());
                editBirthday6.addTextChangedListener(textBirthday6);
            } else if (start == 7 && before == 1 && count == 0) {
                editBirthday6.removeTextChangedListener(textBirthday6);
                // Backspace over the second dash also trims the character before it, leaving six
                // characters.
                temp = editBirthday6.getText().toString().substring(0, 6);
                editBirthday6.setText(temp);
                editBirthday6.setSelection(editBirthday6.getText().toString().length());
                editBirthday6.addTextChangedListener(textBirthday6);
            }
        }
    };

    /*
     * ########################################################################################
     * SPINNER ON ITEM SELECTED
     * ########################################################################################
     * */

    AdapterView.OnItemSelectedListener onRelationSelected1 = new AdapterView.OnItemSelectedListener() {
        // Row 1 has no earlier row to check, so any real choice is accepted at once.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is SELECT. Ignoring it also absorbs the callbacks that follow
            // setSelection(0) and adapter swaps, since both land on position 0.
            if (position != 0) {
                // The text is read before posting, so the lambda captures a plain string.
                String value = parent.getItemAtPosition(position).toString();
                // onItemSelected already runs on the UI thread, where runOnUiThread executes the
                // block immediately instead of queueing it.
                runOnUiThread(() -> {
                    // Updated before the spouse check below, so a row switching away from SPOUSE
                    // no longer counts as one.
                    selectedRelation1.setText(value);
                    // Both entries of arrayAdapter pass this check. It reveals row 1's fields plus
                    // row 2's divider and relationship container.
                    if (value.equalsIgnoreCase("SPOUSE") || value.equalsIgnoreCase("DEPENDENT")) {
                        viewDependent1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.VISIBLE);
                        viewRelation2.setVisibility(View.VISIBLE);
                        // Choosing SPOUSE gives every other relationship spinner arrayAdapter3,
                        // removing SPOUSE there. Setting an adapter resets that spinner to
                        // position 0, while its mirror TextView keeps its earlier text. Row 1's
                        // own spinner is left alone, so it keeps SPOUSE.
                        if (value.equalsIgnoreCase("SPOUSE")) {
                            spinnerRelation2.setAdapter(arrayAdapter3);
                            spinnerRelation3.setAdapter(arrayAdapter3);
                            spinnerRelation4.setAdapter(arrayAdapter3);
                            spinnerRelation5.setAdapter(arrayAdapter3);
                            spinnerRelation6.setAdapter(arrayAdapter3);
                        } else {
                            // On DEPENDENT the lists are recomputed from the six mirror TextViews.
                            // If any row still shows spouse, the others keep the reduced list;
                            // otherwise they get the full list back. For example, switching row 1
                            // from SPOUSE to DEPENDENT with no other spouse restores SPOUSE on
                            // rows 2 to 6.
                            if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse") || selectedRelation2.getText().toString().equalsIgnoreCase("spouse") || selectedRelation3.getText().toString().equalsIgnoreCase("spouse") || selectedRelation4.getText().toString().equalsIgnoreCase("spouse") || selectedRelation5.getText().toString().equalsIgnoreCase("spouse") || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
                                spinnerRelation2.setAdapter(arrayAdapter3);
                                spinnerRelation3.setAdapter(arrayAdapter3);
                                spinnerRelation4.setAdapter(arrayAdapter3);
                                spinnerRelation5.setAdapter(arrayAdapter3);
                                spinnerRelation6.setAdapter(arrayAdapter3);
                            } else {
                                // No row holds SPOUSE, so the full list with SPOUSE is offered
                                // again.
                                spinnerRelation2.setAdapter(arrayAdapter);
                                spinnerRelation3.setAdapter(arrayAdapter);
                                spinnerRelation4.setAdapter(arrayAdapter);
                                spinnerRelation5.setAdapter(arrayAdapter);
                                spinnerRelation6.setAdapter(arrayAdapter);
                            }
                        }
                    }
                });
            }
        }

        // Nothing to do here; the mirror TextView keeps its last value.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener onGenderSelected1 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Copies M or F into the mirror TextView. Choosing SELECT again leaves the old letter
            // there, but Continue and the row checks read the spinner position, so that row then
            // counts as incomplete.
            if (position != 0) {
                String value = parent.getItemAtPosition(position).toString();
                runOnUiThread(() -> {
                    selectedGender1.setText(value);
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Rows 2 to 6 add one guard before the row-1 logic: the preceding row must be complete.
     */
    AdapterView.OnItemSelectedListener onRelationSelected2 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                // Row 2 may take a relationship only when row 1 passes the same completeness test
                // that Continue uses. Otherwise the user is alerted and this spinner is put back
                // to SELECT, whose callback the position check then ignores.
                if (editFirst1.getText().toString().isEmpty() || editLast1.getText().toString().isEmpty() || editBirthday1.getText().toString().isEmpty() || spinnerGender1.getSelectedItemPosition() == 0) {
                    alert("Alert", "Fill out dependent #1 fields before adding another dependent.");
                    spinnerRelation2.setSelection(0);
                } else {
                    String value = parent.getItemAtPosition(position).toString();
                    runOnUiThread(() -> {
                        // Mirrors the choice before the spouse check, so a change away from SPOUSE
                        // on this row is already reflected in it.
                        selectedRelation2.setText(value);
                        if (value.equalsIgnoreCase("SPOUSE") || value.equalsIgnoreCase("DEPENDENT")) {
                            viewDependent2.setVisibility(View.VISIBLE);
                            view3.setVisibility(View.VISIBLE);
                            viewRelation3.setVisibility(View.VISIBLE);
                            // Re-adapts rows 1 and 3 to 6 but not row 2 itself, so the row that
                            // picked SPOUSE keeps the option.
                            if (value.equalsIgnoreCase("SPOUSE")) {
                                spinnerRelation1.setAdapter(arrayAdapter3);
                                spinnerRelation3.setAdapter(arrayAdapter3);
                                spinnerRelation4.setAdapter(arrayAdapter3);
                                spinnerRelation5.setAdapter(arrayAdapter3);
                                spinnerRelation6.setAdapter(arrayAdapter3);
                            } else {
                                // The same six-row spouse scan as in row 1, deciding between the
                                // reduced and the full list for the other spinners.
                                if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse") || selectedRelation2.getText().toString().equalsIgnoreCase("spouse") || selectedRelation3.getText().toString().equalsIgnoreCase("spouse") || selectedRelation4.getText().toString().equalsIgnoreCase("spouse") || selectedRelation5.getText().toString().equalsIgnoreCase("spouse") || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
                                    spinnerRelation1.setAdapter(arrayAdapter3);
                                    spinnerRelation3.setAdapter(arrayAdapter3);
                                    spinnerRelation4.setAdapter(arrayAdapter3);
                                    spinnerRelation5.setAdapter(arrayAdapter3);
                                    spinnerRelation6.setAdapter(arrayAdapter3);
                                } else {
                                    spinnerRelation1.setAdapter(arrayAdapter);
                                    spinnerRelation3.setAdapter(arrayAdapter);
                                    spinnerRelation4.setAdapter(arrayAdapter);
                                    spinnerRelation5.setAdapter(arrayAdapter);
                                    spinnerRelation6.setAdapter(arrayAdapter);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Only this listener logs the no-selection case; the others do nothing.
            Log.e("::_JuantinApp3", "onNothingSelected p2 " + parent.getSelectedItem());
        }
    };

    AdapterView.OnItemSelectedListener onGenderSelected2 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Mirrors row 2's gender; SELECT is ignored as in row 1.
            if (position != 0) {
                String value = parent.getItemAtPosition(position).toString();
                runOnUiThread(() -> {
                    selectedGender2.setText(value);
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener onRelationSelected3 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                // Row 3 is gated on row 2 being complete: first name, last name, birthday and a
                // gender past SELECT.
                if (editFirst2.getText().toString().isEmpty() || editLast2.getText().toString().isEmpty() || editBirthday2.getText().toString().isEmpty() || spinnerGender2.getSelectedItemPosition() == 0) {
                    alert("Alert", "Fill out dependent #2 fields before adding another dependent.");
                    spinnerRelation3.setSelection(0);
                } else {
                    String value = parent.getItemAtPosition(position).toString();
                    runOnUiThread(() -> {
                        // Setting the mirror first means the spouse scan below already sees this
                        // row's new value.
                        selectedRelation3.setText(value);
                        if (value.equalsIgnoreCase("SPOUSE") || value.equalsIgnoreCase("DEPENDENT")) {
                            // Reveals row 3's fields plus row 4's divider and relationship
                            // container.
                            viewDependent3.setVisibility(View.VISIBLE);
                            view4.setVisibility(View.VISIBLE);
                            viewRelation4.setVisibility(View.VISIBLE);
                            // Re-adapts every relationship spinner except row 3's own, resetting
                            // each to SELECT.
                            if (value.equalsIgnoreCase("SPOUSE")) {
                                spinnerRelation1.setAdapter(arrayAdapter3);
                                spinnerRelation2.setAdapter(arrayAdapter3);
                                spinnerRelation4.setAdapter(arrayAdapter3);
                                spinnerRelation5.setAdapter(arrayAdapter3);
                                spinnerRelation6.setAdapter(arrayAdapter3);
                            } else {
                                // A DEPENDENT choice restores the full list only when no mirror
                                // TextView still reads spouse.
                                if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse") || selectedRelation2.getText().toString().equalsIgnoreCase("spouse") || selectedRelation3.getText().toString().equalsIgnoreCase("spouse") || selectedRelation4.getText().toString().equalsIgnoreCase("spouse") || selectedRelation5.getText().toString().equalsIgnoreCase("spouse") || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
                                    spinnerRelation1.setAdapter(arrayAdapter3);
                                    spinnerRelation2.setAdapter(arrayAdapter3);
                                    spinnerRelation4.setAdapter(arrayAdapter3);
                                    spinnerRelation5.setAdapter(arrayAdapter3);
                                    spinnerRelation6.setAdapter(arrayAdapter3);
                                } else {
                                    spinnerRelation1.setAdapter(arrayAdapter);
                                    spinnerRelation2.setAdapter(arrayAdapter);
                                    spinnerRelation4.setAdapter(arrayAdapter);
                                    spinnerRelation5.setAdapter(arrayAdapter);
                                    spinnerRelation6.setAdapter(arrayAdapter);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener onGenderSelected3 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Mirrors row 3's gender; SELECT is ignored.
            if (position != 0) {
                String value = parent.getItemAtPosition(position).toString();
                runOnUiThread(() -> {
                    selectedGender3.setText(value);
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener onRelationSelected4 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                // Row 4 is gated on row 3 being complete.
                if (editFirst3.getText().toString().isEmpty() || editLast3.getText().toString().isEmpty() || editBirthday3.getText().toString().isEmpty() || spinnerGender3.getSelectedItemPosition() == 0) {
                    alert("Alert", "Fill out dependent #3 fields before adding another dependent.");
                    spinnerRelation4.setSelection(0);
                } else {
                    String value = parent.getItemAtPosition(position).toString();
                    runOnUiThread(() -> {
                        selectedRelation4.setText(value);
                        if (value.equalsIgnoreCase("SPOUSE") || value.equalsIgnoreCase("DEPENDENT")) {
                            // Reveals row 4's fields plus row 5's divider and relationship
                            // container.
                            viewDependent4.setVisibility(View.VISIBLE);
                            view5.setVisibility(View.VISIBLE);
                            viewRelation5.setVisibility(View.VISIBLE);
                            // Re-adapts rows 1 to 3, 5 and 6, leaving row 4's spinner and its
                            // SPOUSE option as they are.
                            if (value.equalsIgnoreCase("SPOUSE")) {
                                spinnerRelation1.setAdapter(arrayAdapter3);
                                spinnerRelation2.setAdapter(arrayAdapter3);
                                spinnerRelation3.setAdapter(arrayAdapter3);
                                spinnerRelation5.setAdapter(arrayAdapter3);
                                spinnerRelation6.setAdapter(arrayAdapter3);
                            } else {
                                // The same spouse scan; any remaining spouse keeps the reduced
                                // list everywhere except this row.
                                if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse") || selectedRelation2.getText().toString().equalsIgnoreCase("spouse") || selectedRelation3.getText().toString().equalsIgnoreCase("spouse") || selectedRelation4.getText().toString().equalsIgnoreCase("spouse") || selectedRelation5.getText().toString().equalsIgnoreCase("spouse") || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
                                    spinnerRelation1.setAdapter(arrayAdapter3);
                                    spinnerRelation2.setAdapter(arrayAdapter3);
                                    spinnerRelation3.setAdapter(arrayAdapter3);
                                    spinnerRelation5.setAdapter(arrayAdapter3);
                                    spinnerRelation6.setAdapter(arrayAdapter3);
                                } else {
                                    spinnerRelation1.setAdapter(arrayAdapter);
                                    spinnerRelation2.setAdapter(arrayAdapter);
                                    spinnerRelation3.setAdapter(arrayAdapter);
                                    spinnerRelation5.setAdapter(arrayAdapter);
                                    spinnerRelation6.setAdapter(arrayAdapter);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener onGenderSelected4 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Mirrors row 4's gender; SELECT is ignored.
            if (position != 0) {
                String value = parent.getItemAtPosition(position).toString();
                runOnUiThread(() -> {
                    selectedGender4.setText(value);
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener onRelationSelected5 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                // Row 5 is gated on row 4 being complete.
                if (editFirst4.getText().toString().isEmpty() || editLast4.getText().toString().isEmpty() || editBirthday4.getText().toString().isEmpty() || spinnerGender4.getSelectedItemPosition() == 0) {
                    alert("Alert", "Fill out dependent #4 fields before adding another dependent.");
                    spinnerRelation5.setSelection(0);
                } else {
                    String value = parent.getItemAtPosition(position).toString();
                    runOnUiThread(() -> {
                        selectedRelation5.setText(value);
                        if (value.equalsIgnoreCase("SPOUSE") || value.equalsIgnoreCase("DEPENDENT")) {
                            // Reveals row 5's fields plus row 6's divider and relationship
                            // container.
                            viewDependent5.setVisibility(View.VISIBLE);
                            view6.setVisibility(View.VISIBLE);
                            viewRelation6.setVisibility(View.VISIBLE);
                            // Re-adapts rows 1 to 4 and 6, leaving row 5's spinner as it is.
                            if (value.equalsIgnoreCase("SPOUSE")) {
                                spinnerRelation1.setAdapter(arrayAdapter3);
                                spinnerRelation2.setAdapter(arrayAdapter3);
                                spinnerRelation3.setAdapter(arrayAdapter3);
                                spinnerRelation4.setAdapter(arrayAdapter3);
                                spinnerRelation6.setAdapter(arrayAdapter3);
                            } else {
                                // The same spouse scan decides between arrayAdapter3 and
                                // arrayAdapter for the other five spinners.
                                if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse") || selectedRelation2.getText().toString().equalsIgnoreCase("spouse") || selectedRelation3.getText().toString().equalsIgnoreCase("spouse") || selectedRelation4.getText().toString().equalsIgnoreCase("spouse") || selectedRelation5.getText().toString().equalsIgnoreCase("spouse") || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
                                    spinnerRelation1.setAdapter(arrayAdapter3);
                                    spinnerRelation2.setAdapter(arrayAdapter3);
                                    spinnerRelation3.setAdapter(arrayAdapter3);
                                    spinnerRelation4.setAdapter(arrayAdapter3);
                                    spinnerRelation6.setAdapter(arrayAdapter3);
                                } else {
                                    spinnerRelation1.setAdapter(arrayAdapter);
                                    spinnerRelation2.setAdapter(arrayAdapter);
                                    spinnerRelation3.setAdapter(arrayAdapter);
                                    spinnerRelation4.setAdapter(arrayAdapter);
                                    spinnerRelation6.setAdapter(arrayAdapter);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener onGenderSelected5 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Mirrors row 5's gender; SELECT is ignored.
            if (position != 0) {
                String value = parent.getItemAtPosition(position).toString();
                runOnUiThread(() -> {
                    selectedGender5.setText(value);
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener onRelationSelected6 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                // Row 6 is gated on row 5 being complete.
                if (editFirst5.getText().toString().isEmpty() || editLast5.getText().toString().isEmpty() || editBirthday5.getText().toString().isEmpty() || spinnerGender5.getSelectedItemPosition() == 0) {
                    alert("Alert", "Fill out dependent #5 fields before adding another dependent.");
                    spinnerRelation6.setSelection(0);
                } else {
                    String value = parent.getItemAtPosition(position).toString();
                    runOnUiThread(() -> {
                        selectedRelation6.setText(value);
                        if (value.equalsIgnoreCase("SPOUSE") || value.equalsIgnoreCase("DEPENDENT")) {
                            // Row 6 is the last row, so only its own fields are revealed; there is
                            // no next relationship spinner.
                            viewDependent6.setVisibility(View.VISIBLE);
                            // Re-adapts rows 1 to 5, leaving row 6's spinner as it is.
                            if (value.equalsIgnoreCase("SPOUSE")) {
                                spinnerRelation1.setAdapter(arrayAdapter3);
                                spinnerRelation2.setAdapter(arrayAdapter3);
                                spinnerRelation3.setAdapter(arrayAdapter3);
                                spinnerRelation4.setAdapter(arrayAdapter3);
                                spinnerRelation5.setAdapter(arrayAdapter3);
                            } else {
                                // The same spouse scan as the other rows, deciding which list rows
                                // 1 to 5 get.
                                if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse") || selectedRelation2.getText().toString().equalsIgnoreCase("spouse") || selectedRelation3.getText().toString().equalsIgnoreCase("spouse") || selectedRelation4.getText().toString().equalsIgnoreCase("spouse") || selectedRelation5.getText().toString().equalsIgnoreCase("spouse") || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
                                    spinnerRelation1.setAdapter(arrayAdapter3);
                                    spinnerRelation2.setAdapter(arrayAdapter3);
                                    spinnerRelation3.setAdapter(arrayAdapter3);
                                    spinnerRelation4.setAdapter(arrayAdapter3);
                                    spinnerRelation5.setAdapter(arrayAdapter3);
                                } else {
                                    spinnerRelation1.setAdapter(arrayAdapter);
                                    spinnerRelation2.setAdapter(arrayAdapter);
                                    spinnerRelation3.setAdapter(arrayAdapter);
                                    spinnerRelation4.setAdapter(arrayAdapter);
                                    spinnerRelation5.setAdapter(arrayAdapter);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener onGenderSelected6 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Mirrors row 6's gender; SELECT is ignored, and Continue reads the spinner position.
            if (position != 0) {
                String value = parent.getItemAtPosition(position).toString();
                runOnUiThread(() -> {
                    selectedGender6.setText(value);
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
