/*
 * Collects up to six dependents on one registration screen and stores them as a JSON array under
 * the "dependents" key of the shared Jauntin.objectApplicationInApp, then opens
 * JuantinApplication4. Each row has first and last name fields, a birthday field that its own
 * TextWatcher fills with dashes, and relation and gender spinners whose choices are copied into
 * the selectedRelationN and selectedGenderN text views. Picking a relation in row N shows the
 * views for row N+1, and rows 2 to 6 refuse a relation until the row before them is filled in.
 * After a SPOUSE choice, the other rows' relation spinners switch to a list without SPOUSE.
 * setupAdapter, setupAdapter2 and setupAdapter3 must run before setupLayout, because setupLayout
 * hands their adapters to the spinners.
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
import com.util.extensions.ActivityX;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the layout activity_jauntin_register_3. Each row's widgets, listeners, watchers and
 * Continue block are separate numbered fields and copies for rows 1 to 6, not arrays. Any change
 * to how a row behaves has to be made in each numbered copy.
 */
public class JuantinApplication3 extends ActivityX {

    /**
     * Assigned this instance in onCreate, so it refers to whichever instance of this screen was
     * created most recently.
     */
    public static Activity activity;

    /**
     * Callback type with a single onKill hook; the field below implements it by finishing this
     * screen.
     */
    public interface listener {
        void onKill();
    }

    /**
     * Calling onKill finishes this activity. It uses JuantinApplication3.this because inside the
     * anonymous class a bare this would be the listener object, not the activity.
     */
    public listener listener = new listener() {
        @Override
        public void onKill() {
            JuantinApplication3.this.finish();
        }
    };

    /**
     * arrayAdapter offers SELECT, SPOUSE, DEPENDENT for relations. arrayAdapter2 offers SELECT, M,
     * F for gender. arrayAdapter3 offers SELECT, DEPENDENT and is swapped into relation spinners
     * after a spouse is chosen. Position 0 of every adapter is the SELECT placeholder, and every
     * item listener returns early on it.
     */
    private ArrayAdapter<String> arrayAdapter, arrayAdapter2, arrayAdapter3;
    /**
     * Four-thread pool that only onResume submits to, for the delayed soft-input change. future
     * keeps only the most recent of those tasks so onDestroy can cancel it.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4); private Future future;
    /**
     * Name and birthday inputs for rows 1 to 6. On Continue a row is sent only when its first
     * name, last name and birthday are all non-empty and its gender spinner is past SELECT.
     */
    private EditText editFirst1, editLast1, editBirthday1, editFirst2, editLast2, editBirthday2,
            editFirst3, editLast3, editBirthday3, editFirst4, editLast4, editBirthday4,
            editFirst5, editLast5, editBirthday5, editFirst6, editLast6, editBirthday6;
    /**
     * Row containers for rows 2 to 6; each is made visible by the relation listener of the row
     * before it.
     */
    private View view2, view3, view4, view5, view6;
    /**
     * viewRelationN is shown together with viewN when row N-1 gets a relation; viewDependentN is
     * shown when row N itself gets a relation.
     */
    private View viewRelation2, viewRelation3, viewRelation4, viewRelation5, viewRelation6, viewDependent1, viewDependent2, viewDependent3, viewDependent4, viewDependent5, viewDependent6;
    private Spinner spinnerRelation1, spinnerRelation2, spinnerRelation3, spinnerRelation4, spinnerRelation5, spinnerRelation6, spinnerGender1, spinnerGender2, spinnerGender3, spinnerGender4, spinnerGender5, spinnerGender6;
    /**
     * These text views keep the last non-placeholder choice of each spinner. The spouse scans and
     * the Continue payload read relations from them, not from the spinners. They keep their value
     * when a spinner is reset to SELECT, because the listeners return before writing on position
     * 0.
     */
    private TextView selectedRelation1, selectedRelation2, selectedRelation3, selectedRelation4, selectedRelation5, selectedRelation6, selectedGender1, selectedGender2, selectedGender3, selectedGender4, selectedGender5, selectedGender6;
    private ImageView iBack;
    private View vContinue;
    /**
     * Rebuilt from scratch on every Continue click; onCreate publishes the first, empty instance
     * under "dependents".
     */
    private JSONArray array = new JSONArray();
    private TextView textButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_register_3);
        portraitMode();
        activity = this;

        // All setup below shares one catch-all. An exception from any step silently skips the
        // steps after it, and the activity stays open with whatever was wired up to that point.
        try {

            // The three adapters must exist before setupLayout runs, since it passes arrayAdapter
            // and arrayAdapter2 straight to the spinners.
            setupAdapter();
            setupAdapter2();
            setupAdapter3();
            setupLayout();

            // Publishes the still-empty array, so the shared object has a "dependents" key even if
            // the user leaves without pressing Continue. This also replaces any list that an
            // earlier visit to this screen stored there.
            Jauntin.objectApplicationInApp.put("dependents", array);

            // Logs the whole shared object, pretty-printed with an indent of 2 spaces per nesting
            // level.
            Log.e("::_JuantinP3", "objectApplicationInApp "+Jauntin.objectApplicationInApp.toString(2));

        } catch (Exception e) {}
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
        // At the start of every resume the window neither resizes nor pans for the soft keyboard.
        // The task submitted below switches it to ADJUST_PAN later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Each resume submits a new task and overwrites future, so onDestroy can cancel only the
        // latest one.
        future = executorService.submit(() -> {
            // The wait runs on a pool thread, so the UI thread is not blocked while it lasts.
            sleep(2500l);
            // Window attributes are changed on the UI thread, so the task posts back before
            // setting ADJUST_PAN. In that mode the window pans to keep the focused field above the
            // keyboard.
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
        // cancel(true) interrupts the delay task if it is still running. The null check covers an
        // activity destroyed before any resume submitted a task.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        // shutdownNow stops the pool accepting tasks and interrupts any still running. The pool is
        // not recreated, and a destroyed activity is not resumed again.
        executorService.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Relation choices used while no spouse has been picked. The custom layout draws the closed
     * spinner and the platform layout draws the open drop-down list.
     */
    private void setupAdapter() {
        List<String> list = new ArrayList<>();
        list.add("SELECT");
        list.add("SPOUSE");
        list.add("DEPENDENT");

        this.arrayAdapter = new ArrayAdapter<>(this, R.layout.activity_jauntin_register_1_adapter, list);
        this.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Gender choices shared by all six gender spinners. The Continue payload sends the chosen item
     * text, M or F, unchanged.
     */
    private void setupAdapter2() {
        List<String> list2 = new ArrayList<>();
        list2.add("SELECT");
        list2.add("M");
        list2.add("F");

        this.arrayAdapter2 = new ArrayAdapter<>(this, R.layout.activity_jauntin_register_1_adapter, list2);
        this.arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Relation choices without SPOUSE; the relation listeners swap them into the other rows'
     * relation spinners after a spouse choice.
     */
    private void setupAdapter3() {
        List<String> list3 = new ArrayList<>();
        list3.add("SELECT");
        list3.add("DEPENDENT");

        this.arrayAdapter3 = new ArrayAdapter<>(this, R.layout.activity_jauntin_register_1_adapter, list3);
        this.arrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Looks up every widget and attaches its listeners. It needs setContentView and the three
     * adapters to have run first.
     */
    private void setupLayout() {
        this.editFirst1 = (EditText)findViewById(R.id.editFirst1);
        this.editFirst2 = (EditText)findViewById(R.id.editFirst2);
        this.editFirst3 = (EditText)findViewById(R.id.editFirst3);
        this.editFirst4 = (EditText)findViewById(R.id.editFirst4);
        this.editFirst5 = (EditText)findViewById(R.id.editFirst5);
        this.editFirst6 = (EditText)findViewById(R.id.editFirst6);

        this.editLast1 = (EditText)findViewById(R.id.editLast1);
        this.editLast2 = (EditText)findViewById(R.id.editLast2);
        this.editLast3 = (EditText)findViewById(R.id.editLast3);
        this.editLast4 = (EditText)findViewById(R.id.editLast4);
        this.editLast5 = (EditText)findViewById(R.id.editLast5);
        this.editLast6 = (EditText)findViewById(R.id.editLast6);

        this.editBirthday1 = (EditText)findViewById(R.id.editBirthday1);
        // Each birthday field gets its own watcher, because each watcher names its own field when
        // it detaches and re-attaches itself.
        this.editBirthday1.addTextChangedListener(textBirthday1);
        this.editBirthday2 = (EditText)findViewById(R.id.editBirthday2);
        this.editBirthday2.addTextChangedListener(textBirthday2);
        this.editBirthday3 = (EditText)findViewById(R.id.editBirthday3);
        this.editBirthday3.addTextChangedListener(textBirthday3);
        this.editBirthday4 = (EditText)findViewById(R.id.editBirthday4);
        this.editBirthday4.addTextChangedListener(textBirthday4);
        this.editBirthday5 = (EditText)findViewById(R.id.editBirthday5);
        this.editBirthday5.addTextChangedListener(textBirthday5);
        this.editBirthday6 = (EditText)findViewById(R.id.editBirthday6);
        this.editBirthday6.addTextChangedListener(textBirthday6);

        this.iBack = (ImageView)findViewById(R.id.iBack);
        // The back arrow and Continue share onClickListener, which tells them apart by view id.
        this.iBack.setOnClickListener(onClickListener);

        this.spinnerRelation1 = (Spinner)findViewById(R.id.spinnerRelation1);
        this.spinnerRelation1.setAdapter(this.arrayAdapter);
        // setSelected(false) only clears the view's selected state. The chosen item still starts
        // at position 0, SELECT, as for any spinner given a non-empty adapter.
        this.spinnerRelation1.setSelected(false);
        // The platform reports the first selection, position 0, once the spinner is laid out, and
        // the position-0 guard in each listener ignores that call.
        this.spinnerRelation1.setOnItemSelectedListener(this.onRelationSelected1);

        this.spinnerRelation2 = (Spinner)findViewById(R.id.spinnerRelation2);
        // All six relation spinners start with the shared three-entry arrayAdapter; the relation
        // listeners may later replace it per spinner.
        this.spinnerRelation2.setAdapter(this.arrayAdapter);
        this.spinnerRelation2.setSelected(false);
        this.spinnerRelation2.setOnItemSelectedListener(this.onRelationSelected2);

        this.spinnerRelation3 = (Spinner)findViewById(R.id.spinnerRelation3);
        this.spinnerRelation3.setAdapter(this.arrayAdapter);
        this.spinnerRelation3.setSelected(false);
        this.spinnerRelation3.setOnItemSelectedListener(this.onRelationSelected3);

        this.spinnerRelation4 = (Spinner)findViewById(R.id.spinnerRelation4);
        this.spinnerRelation4.setAdapter(this.arrayAdapter);
        this.spinnerRelation4.setSelected(false);
        this.spinnerRelation4.setOnItemSelectedListener(this.onRelationSelected4);

        this.spinnerRelation5 = (Spinner)findViewById(R.id.spinnerRelation5);
        this.spinnerRelation5.setAdapter(this.arrayAdapter);
        this.spinnerRelation5.setSelected(false);
        this.spinnerRelation5.setOnItemSelectedListener(this.onRelationSelected5);

        this.spinnerRelation6 = (Spinner)findViewById(R.id.spinnerRelation6);
        this.spinnerRelation6.setAdapter(this.arrayAdapter);
        this.spinnerRelation6.setSelected(false);
        this.spinnerRelation6.setOnItemSelectedListener(this.onRelationSelected6);

        this.spinnerGender1 = (Spinner)findViewById(R.id.spinnerGender1);
        // All six gender spinners share arrayAdapter2 and are never swapped to another adapter.
        this.spinnerGender1.setAdapter(this.arrayAdapter2);
        this.spinnerGender1.setSelected(false);
        this.spinnerGender1.setOnItemSelectedListener(this.onGenderSelected1);

        this.spinnerGender2 = (Spinner)findViewById(R.id.spinnerGender2);
        this.spinnerGender2.setAdapter(this.arrayAdapter2);
        this.spinnerGender2.setSelected(false);
        this.spinnerGender2.setOnItemSelectedListener(this.onGenderSelected2);

        this.spinnerGender3 = (Spinner)findViewById(R.id.spinnerGender3);
        this.spinnerGender3.setAdapter(this.arrayAdapter2);
        this.spinnerGender3.setSelected(false);
        this.spinnerGender3.setOnItemSelectedListener(this.onGenderSelected3);

        this.spinnerGender4 = (Spinner)findViewById(R.id.spinnerGender4);
        this.spinnerGender4.setAdapter(this.arrayAdapter2);
        this.spinnerGender4.setSelected(false);
        this.spinnerGender4.setOnItemSelectedListener(this.onGenderSelected4);

        this.spinnerGender5 = (Spinner)findViewById(R.id.spinnerGender5);
        this.spinnerGender5.setAdapter(this.arrayAdapter2);
        this.spinnerGender5.setSelected(false);
        this.spinnerGender5.setOnItemSelectedListener(this.onGenderSelected5);

        this.spinnerGender6 = (Spinner)findViewById(R.id.spinnerGender6);
        this.spinnerGender6.setAdapter(this.arrayAdapter2);
        this.spinnerGender6.setSelected(false);
        this.spinnerGender6.setOnItemSelectedListener(this.onGenderSelected6);

        // These text views start with whatever the layout gives them and change only through the
        // item listeners below.
        this.selectedRelation1 = (TextView)findViewById(R.id.selectedRelation1);
        this.selectedRelation2 = (TextView)findViewById(R.id.selectedRelation2);
        this.selectedRelation3 = (TextView)findViewById(R.id.selectedRelation3);
        this.selectedRelation4 = (TextView)findViewById(R.id.selectedRelation4);
        this.selectedRelation5 = (TextView)findViewById(R.id.selectedRelation5);
        this.selectedRelation6 = (TextView)findViewById(R.id.selectedRelation6);

        this.selectedGender1 = (TextView)findViewById(R.id.selectedGender1);
        this.selectedGender2 = (TextView)findViewById(R.id.selectedGender2);
        this.selectedGender3 = (TextView)findViewById(R.id.selectedGender3);
        this.selectedGender4 = (TextView)findViewById(R.id.selectedGender4);
        this.selectedGender5 = (TextView)findViewById(R.id.selectedGender5);
        this.selectedGender6 = (TextView)findViewById(R.id.selectedGender6);

        this.textButton = (TextView)findViewById(R.id.textButton);

        // These views start with the visibility the layout gives them. Only the relation listeners
        // change them, and only ever to VISIBLE, so a row once shown is never hidden again.
        this.view2 = findViewById(R.id.view2);
        this.view3 = findViewById(R.id.view3);
        this.view4 = findViewById(R.id.view4);
        this.view5 = findViewById(R.id.view5);
        this.view6 = findViewById(R.id.view6);

        this.viewRelation2 = findViewById(R.id.viewRelation2);
        this.viewRelation3 = findViewById(R.id.viewRelation3);
        this.viewRelation4 = findViewById(R.id.viewRelation4);
        this.viewRelation5 = findViewById(R.id.viewRelation5);
        this.viewRelation6 = findViewById(R.id.viewRelation6);

        this.viewDependent1 = findViewById(R.id.viewDependent1);
        this.viewDependent2 = findViewById(R.id.viewDependent2);
        this.viewDependent3 = findViewById(R.id.viewDependent3);
        this.viewDependent4 = findViewById(R.id.viewDependent4);
        this.viewDependent5 = findViewById(R.id.viewDependent5);
        this.viewDependent6 = findViewById(R.id.viewDependent6);

        vContinue = findViewById(R.id.vContinue);
        // Continue goes through the same onClickListener as the back arrow.
        vContinue.setOnClickListener(onClickListener);
    }

    /**
     * Relation choice for row 1. Unlike rows 2 to 6 it has no row before it to check, so any
     * non-placeholder choice is accepted.
     */
    AdapterView.OnItemSelectedListener onRelationSelected1 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is SELECT. This guard also ignores the call that follows a reset of this
            // spinner to SELECT, whether by setAdapter or by setSelection(0).
            if (position == 0) return;

            // The item is read from parent, not from a fixed list, because this spinner may hold
            // either arrayAdapter or arrayAdapter3 at this point.
            final String selected = parent.getItemAtPosition(position).toString();
            // Spinner callbacks arrive on the UI thread, so runOnUiThread runs this block at once
            // rather than queueing it.
            runOnUiThread(() -> {
                // Written before the spouse scan below, so the scan sees row 1's new value.
                selectedRelation1.setText(selected);

                // Both branches show the next row's views. With the current adapters, every choice
                // past position 0 is one of these two.
                if (selected.equalsIgnoreCase("SPOUSE") || selected.equalsIgnoreCase("DEPENDENT")) {
                    viewDependent1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    viewRelation2.setVisibility(View.VISIBLE);

                    // After a spouse choice in row 1, the other five rows may only pick DEPENDENT.
                    // Giving a spinner a new adapter resets it to SELECT. That spinner's
                    // selectedRelation text keeps its old value because the reset lands on
                    // position 0.
                    if (selected.equalsIgnoreCase("SPOUSE")) {
                        // Row 1's own spinner is not in this list, so the choice just made stays
                        // selected.
                        spinnerRelation2.setAdapter(arrayAdapter3);
                        spinnerRelation3.setAdapter(arrayAdapter3);
                        spinnerRelation4.setAdapter(arrayAdapter3);
                        spinnerRelation5.setAdapter(arrayAdapter3);
                        spinnerRelation6.setAdapter(arrayAdapter3);

                    } else {
                        // Row 1 now reads DEPENDENT, so this is true only if a later row's
                        // recorded text is SPOUSE, compared case-insensitively. Example: row 3
                        // recorded SPOUSE, so rows 2 to 6 get arrayAdapter3, including row 3
                        // itself, which drops to SELECT while its text stays SPOUSE.
                        if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation2.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation3.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation4.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation5.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
                            spinnerRelation2.setAdapter(arrayAdapter3);
                            spinnerRelation3.setAdapter(arrayAdapter3);
                            spinnerRelation4.setAdapter(arrayAdapter3);
                            spinnerRelation5.setAdapter(arrayAdapter3);
                            spinnerRelation6.setAdapter(arrayAdapter3);
                        } else {
                            // No spouse is recorded anywhere, so the full list is offered again.
                            // This runs even when a spinner already holds arrayAdapter, and
                            // setAdapter still resets it to SELECT.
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
        // Nothing to do: selectedRelation1 keeps its last value.
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Copies row 1's gender into selectedGender1. The Continue check reads spinnerGender1's
     * position, not this text.
     */
    AdapterView.OnItemSelectedListener onGenderSelected1 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Ignores SELECT, including the first call after layout, so selectedGender1 keeps its
            // layout text until M or F is chosen.
            if (position == 0) return;
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedGender1.setText(selected);
            });
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Same flow as row 1, moved down one row. It first requires row 1 to be complete, then shows
     * row 3's views and swaps rows 1, 3, 4, 5 and 6.
     */
    AdapterView.OnItemSelectedListener onRelationSelected2 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            // Row 1 counts as complete when first name, last name and birthday are non-empty and
            // its gender is past SELECT. Text made only of spaces still counts as filled, since
            // only isEmpty is checked.
            if (editFirst1.getText().toString().isEmpty() || editLast1.getText().toString().isEmpty() || editBirthday1.getText().toString().isEmpty() || spinnerGender1.getSelectedItemPosition() == 0) {
                // alert is given a title and a message that names the row still to be completed.
                alert("Alert", "Fill out dependent #1 fields before adding another dependent.");
                // Puts row 2 back to SELECT. The call this triggers has position 0 and stops at
                // the guard, so selectedRelation2 is not changed.
                spinnerRelation2.setSelection(0);
                return;
            }

            // Read only after the check, so a rejected choice never reaches selectedRelation2.
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                // Written before the scan below, so the scan includes this row's new value.
                selectedRelation2.setText(selected);

                if (selected.equalsIgnoreCase("SPOUSE") || selected.equalsIgnoreCase("DEPENDENT")) {
                    viewDependent2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    viewRelation3.setVisibility(View.VISIBLE);

                    if (selected.equalsIgnoreCase("SPOUSE")) {
                        // Row 2's own spinner is not swapped, so the choice just made stays
                        // selected; the same holds in every row's listener.
                        spinnerRelation1.setAdapter(arrayAdapter3);
                        spinnerRelation3.setAdapter(arrayAdapter3);
                        spinnerRelation4.setAdapter(arrayAdapter3);
                        spinnerRelation5.setAdapter(arrayAdapter3);
                        spinnerRelation6.setAdapter(arrayAdapter3);

                    } else {
                        // Scans all six recorded relations, including the DEPENDENT just written
                        // for row 2. Only a spouse recorded in another row chooses arrayAdapter3
                        // here.
                        if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation2.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation3.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation4.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation5.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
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
        // Logs the spinner's current selected item when the platform reports that the selection is
        // gone; no state is changed.
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
            Log.e("::_JuantinApp3", "onNothingSelected p2 "+parentView.getSelectedItem());
        }
    };

    /**
     * Copies row 2's gender into selectedGender2; position 0 is skipped so SELECT is never
     * written.
     */
    AdapterView.OnItemSelectedListener onGenderSelected2 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedGender2.setText(selected);
            });
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Row 3 version of the relation listener: it requires row 2 to be complete, shows row 4's
     * views and swaps rows 1, 2, 4, 5 and 6.
     */
    AdapterView.OnItemSelectedListener onRelationSelected3 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            // Same completeness rule as for row 1, applied to row 2's fields and gender spinner.
            if (editFirst2.getText().toString().isEmpty() || editLast2.getText().toString().isEmpty() || editBirthday2.getText().toString().isEmpty() || spinnerGender2.getSelectedItemPosition() == 0) {
                alert("Alert", "Fill out dependent #2 fields before adding another dependent.");
                // Resetting to SELECT discards the rejected choice; the follow-up call stops at
                // the position-0 guard.
                spinnerRelation3.setSelection(0);
                return;
            }

            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedRelation3.setText(selected);

                if (selected.equalsIgnoreCase("SPOUSE") || selected.equalsIgnoreCase("DEPENDENT")) {
                    viewDependent3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                    viewRelation4.setVisibility(View.VISIBLE);

                    // After a spouse choice in row 3, rows 1, 2, 4, 5 and 6 each drop to SELECT
                    // with the no-spouse list.
                    if (selected.equalsIgnoreCase("SPOUSE")) {
                        spinnerRelation1.setAdapter(arrayAdapter3);
                        spinnerRelation2.setAdapter(arrayAdapter3);
                        spinnerRelation4.setAdapter(arrayAdapter3);
                        spinnerRelation5.setAdapter(arrayAdapter3);
                        spinnerRelation6.setAdapter(arrayAdapter3);

                    } else {
                        // The row just set reads DEPENDENT, so only a SPOUSE recorded in another
                        // row takes this branch.
                        if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation2.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation3.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation4.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation5.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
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
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Copies row 3's gender into selectedGender3 for display; the Continue check uses
     * spinnerGender3 directly.
     */
    AdapterView.OnItemSelectedListener onGenderSelected3 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedGender3.setText(selected);
            });
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Row 4 version: it requires row 3 to be complete, shows row 5's views and swaps rows 1, 2, 3,
     * 5 and 6.
     */
    AdapterView.OnItemSelectedListener onRelationSelected4 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            // Row 3 must have both names, a birthday and a gender past SELECT before row 4 accepts
            // a relation.
            if (editFirst3.getText().toString().isEmpty() || editLast3.getText().toString().isEmpty() || editBirthday3.getText().toString().isEmpty() || spinnerGender3.getSelectedItemPosition() == 0) {
                alert("Alert", "Fill out dependent #3 fields before adding another dependent.");
                spinnerRelation4.setSelection(0);
                return;
            }
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedRelation4.setText(selected);

                if (selected.equalsIgnoreCase("SPOUSE") || selected.equalsIgnoreCase("DEPENDENT")) {
                    viewDependent4.setVisibility(View.VISIBLE);
                    view5.setVisibility(View.VISIBLE);
                    viewRelation5.setVisibility(View.VISIBLE);

                    // A spouse choice in row 4 restricts the other five relation spinners to
                    // SELECT and DEPENDENT.
                    if (selected.equalsIgnoreCase("SPOUSE")) {
                        spinnerRelation1.setAdapter(arrayAdapter3);
                        spinnerRelation2.setAdapter(arrayAdapter3);
                        spinnerRelation3.setAdapter(arrayAdapter3);
                        spinnerRelation5.setAdapter(arrayAdapter3);
                        spinnerRelation6.setAdapter(arrayAdapter3);

                    } else {
                        // If some other row's recorded text is SPOUSE, the other rows keep or
                        // regain the no-spouse list; otherwise they get the full list back.
                        if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation2.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation3.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation4.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation5.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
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
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Copies row 4's gender into selectedGender4; SELECT is skipped.
     */
    AdapterView.OnItemSelectedListener onGenderSelected4 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedGender4.setText(selected);
            });
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Row 5 version: it requires row 4 to be complete, shows row 6's views and swaps rows 1, 2, 3,
     * 4 and 6.
     */
    AdapterView.OnItemSelectedListener onRelationSelected5 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            // Row 4 must be filled in (names, birthday, gender past SELECT) before row 5 accepts a
            // relation.
            if (editFirst4.getText().toString().isEmpty() || editLast4.getText().toString().isEmpty() || editBirthday4.getText().toString().isEmpty() || spinnerGender4.getSelectedItemPosition() == 0) {
                alert("Alert", "Fill out dependent #4 fields before adding another dependent.");
                spinnerRelation5.setSelection(0);
                return;
            }
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedRelation5.setText(selected);

                if (selected.equalsIgnoreCase("SPOUSE") || selected.equalsIgnoreCase("DEPENDENT")) {
                    viewDependent5.setVisibility(View.VISIBLE);
                    view6.setVisibility(View.VISIBLE);
                    viewRelation6.setVisibility(View.VISIBLE);

                    // A spouse choice in row 5 resets the other five relation spinners to SELECT
                    // with only DEPENDENT left to pick.
                    if (selected.equalsIgnoreCase("SPOUSE")) {
                        spinnerRelation1.setAdapter(arrayAdapter3);
                        spinnerRelation2.setAdapter(arrayAdapter3);
                        spinnerRelation3.setAdapter(arrayAdapter3);
                        spinnerRelation4.setAdapter(arrayAdapter3);
                        spinnerRelation6.setAdapter(arrayAdapter3);

                    } else {
                        // The same six-way spouse scan as in the other relation listeners, over
                        // the recorded text views.
                        if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation2.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation3.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation4.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation5.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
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
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Copies row 5's gender into selectedGender5; SELECT is skipped.
     */
    AdapterView.OnItemSelectedListener onGenderSelected5 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedGender5.setText(selected);
            });
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Row 6 version: it requires row 5 to be complete and swaps rows 1 to 5.
     */
    AdapterView.OnItemSelectedListener onRelationSelected6 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            // Row 5 must be filled in (names, birthday, gender past SELECT) before row 6 accepts a
            // relation.
            if (editFirst5.getText().toString().isEmpty() || editLast5.getText().toString().isEmpty() || editBirthday5.getText().toString().isEmpty() || spinnerGender5.getSelectedItemPosition() == 0) {
                alert("Alert", "Fill out dependent #5 fields before adding another dependent.");
                spinnerRelation6.setSelection(0);
                return;
            }
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedRelation6.setText(selected);

                if (selected.equalsIgnoreCase("SPOUSE") || selected.equalsIgnoreCase("DEPENDENT")) {
                    // Row 6 is the last row, so only its own dependent view is shown and no
                    // further row or relation view is revealed.
                    viewDependent6.setVisibility(View.VISIBLE);
                    if (selected.equalsIgnoreCase("SPOUSE")) {
                        spinnerRelation1.setAdapter(arrayAdapter3);
                        spinnerRelation2.setAdapter(arrayAdapter3);
                        spinnerRelation3.setAdapter(arrayAdapter3);
                        spinnerRelation4.setAdapter(arrayAdapter3);
                        spinnerRelation5.setAdapter(arrayAdapter3);

                    } else {
                        // The same spouse scan as in the other rows chooses between arrayAdapter3
                        // and the full list for rows 1 to 5.
                        if (selectedRelation1.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation2.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation3.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation4.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation5.getText().toString().equalsIgnoreCase("spouse")
                                || selectedRelation6.getText().toString().equalsIgnoreCase("spouse")) {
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
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Copies row 6's gender into selectedGender6; SELECT is skipped.
     */
    AdapterView.OnItemSelectedListener onGenderSelected6 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;
            final String selected = parent.getItemAtPosition(position).toString();
            runOnUiThread(() -> {
                selectedGender6.setText(selected);
            });
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}
    };

    /**
     * Shapes row 1's birthday as four characters, a dash, two characters, a dash, then the rest.
     * It reacts only to one-character edits at fixed positions, so pasting text or editing in the
     * middle does not add or remove dashes.
     */
    TextWatcher textBirthday1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A single character typed at index 3 completes the first four, so a dash is appended:
            // typing 1, 9, 9, 0 gives 1990-. The dash goes at the end of the whole text, which is
            // index 4 only when typing at the end.
            if (start == 3 && before == 0 && count == 1) {
                // The watcher is detached while setText runs, because setText notifies text
                // watchers and would call this method again with the rewritten text.
                editBirthday1.removeTextChangedListener(textBirthday1);
                editBirthday1.setText(editBirthday1.getText().toString()+"-");
                // Moves the cursor to the end, after the new dash, so typing continues from there
                // after setText.
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            } else
            if (start == 4 && before == 1 && count == 0) {
                editBirthday1.removeTextChangedListener(textBirthday1);
                String mDateString = editBirthday1.getText().toString().substring(0, 3);
                editBirthday1.setText(mDateString);
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            }else
            if (start == 6 && before == 0 && count == 1) {
                editBirthday1.removeTextChangedListener(textBirthday1);
                editBirthday1.setText(editBirthday1.getText().toString()+"-");
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            } else
                if (start == 7 && before == 1 && count == 0) {
                editBirthday1.removeTextChangedListener(textBirthday1);
                String mDateString = editBirthday1.getText().toString().substring(0, 6);
                editBirthday1.setText(mDateString);
                editBirthday1.setSelection(editBirthday1.getText().toString().length());
                editBirthday1.addTextChangedListener(textBirthday1);
            }
        }

        // All formatting happens in onTextChanged; this hook and beforeTextChanged are left empty.
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Row 2 copy of the birthday formatter. Any change to the dash positions or cut lengths must
     * be repeated in all six watchers.
     */
    TextWatcher textBirthday2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same trigger as row 1: one character inserted at index 3 appends the first dash.
            if (start == 3 && before == 0 && count == 1) {
                editBirthday2.removeTextChangedListener(textBirthday2);
                editBirthday2.setText(editBirthday2.getText().toString()+"-");
                editBirthday2.setSelection(editBirthday2.getText().toString().length());
                editBirthday2.addTextChangedListener(textBirthday2);
            } else
            if (start == 4 && before == 1 && count == 0) {
                editBirthday2.removeTextChangedListener(textBirthday2);
                String mDateString = editBirthday2.getText().toString().substring(0, 3);
                editBirthday2.setText(mDateString);
                editBirthday2.setSelection(editBirthday2.getText().toString().length());
                editBirthday2.addTextChangedListener(textBirthday2);
            }else
                if (start == 6 && before == 0 && count == 1) {
                    editBirthday2.removeTextChangedListener(textBirthday2);
                    editBirthday2.setText(editBirthday2.getText().toString()+"-");
                    editBirthday2.setSelection(editBirthday2.getText().toString().length());
                    editBirthday2.addTextChangedListener(textBirthday2);
                } else
                if (start == 7 && before == 1 && count == 0) {
                    editBirthday2.removeTextChangedListener(textBirthday2);
                    String mDateString = editBirthday2.getText().toString().substring(0, 6);
                    editBirthday2.setText(mDateString);
                    editBirthday2.setSelection(editBirthday2.getText().toString().length());
                    editBirthday2.addTextChangedListener(textBirthday2);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Row 3 copy of the birthday formatter, keyed to editBirthday3 and detaching itself by name.
     */
    TextWatcher textBirthday3 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start == 3 && before == 0 && count == 1) {
                editBirthday3.removeTextChangedListener(textBirthday3);
                editBirthday3.setText(editBirthday3.getText().toString()+"-");
                editBirthday3.setSelection(editBirthday3.getText().toString().length());
                editBirthday3.addTextChangedListener(textBirthday3);
            } else
            if (start == 4 && before == 1 && count == 0) {
                editBirthday3.removeTextChangedListener(textBirthday3);
                String mDateString = editBirthday3.getText().toString().substring(0, 3);
                editBirthday3.setText(mDateString);
                editBirthday3.setSelection(editBirthday3.getText().toString().length());
                editBirthday3.addTextChangedListener(textBirthday3);
            }else
                if (start == 6 && before == 0 && count == 1) {
                    editBirthday3.removeTextChangedListener(textBirthday3);
                    editBirthday3.setText(editBirthday3.getText().toString()+"-");
                    editBirthday3.setSelection(editBirthday3.getText().toString().length());
                    editBirthday3.addTextChangedListener(textBirthday3);
                } else
                if (start == 7 && before == 1 && count == 0) {
                    editBirthday3.removeTextChangedListener(textBirthday3);
                    String mDateString = editBirthday3.getText().toString().substring(0, 6);
                    editBirthday3.setText(mDateString);
                    editBirthday3.setSelection(editBirthday3.getText().toString().length());
                    editBirthday3.addTextChangedListener(textBirthday3);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Row 4 copy of the birthday formatter, keyed to editBirthday4.
     */
    TextWatcher textBirthday4 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start == 3 && before == 0 && count == 1) {
                editBirthday4.removeTextChangedListener(textBirthday4);
                editBirthday4.setText(editBirthday4.getText().toString()+"-");
                editBirthday4.setSelection(editBirthday4.getText().toString().length());
                editBirthday4.addTextChangedListener(textBirthday4);
            } else
            if (start == 4 && before == 1 && count == 0) {
                editBirthday4.removeTextChangedListener(textBirthday4);
                String mDateString = editBirthday4.getText().toString().substring(0, 3);
                editBirthday4.setText(mDateString);
                editBirthday4.setSelection(editBirthday4.getText().toString().length());
                editBirthday4.addTextChangedListener(textBirthday4);
            }else
                if (start == 6 && before == 0 && count == 1) {
                    editBirthday4.removeTextChangedListener(textBirthday4);
                    editBirthday4.setText(editBirthday4.getText().toString()+"-");
                    editBirthday4.setSelection(editBirthday4.getText().toString().length());
                    editBirthday4.addTextChangedListener(textBirthday4);
                } else
                if (start == 7 && before == 1 && count == 0) {
                    editBirthday4.removeTextChangedListener(textBirthday4);
                    String mDateString = editBirthday4.getText().toString().substring(0, 6);
                    editBirthday4.setText(mDateString);
                    editBirthday4.setSelection(editBirthday4.getText().toString().length());
                    editBirthday4.addTextChangedListener(textBirthday4);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Row 5 copy of the birthday formatter, keyed to editBirthday5.
     */
    TextWatcher textBirthday5 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start == 3 && before == 0 && count == 1) {
                editBirthday5.removeTextChangedListener(textBirthday5);
                editBirthday5.setText(editBirthday5.getText().toString()+"-");
                editBirthday5.setSelection(editBirthday5.getText().toString().length());
                editBirthday5.addTextChangedListener(textBirthday5);
            } else
            if (start == 4 && before == 1 && count == 0) {
                editBirthday5.removeTextChangedListener(textBirthday5);
                String mDateString = editBirthday5.getText().toString().substring(0, 3);
                editBirthday5.setText(mDateString);
                editBirthday5.setSelection(editBirthday5.getText().toString().length());
                editBirthday5.addTextChangedListener(textBirthday5);
            }else
                if (start == 6 && before == 0 && count == 1) {
                    editBirthday5.removeTextChangedListener(textBirthday5);
                    editBirthday5.setText(editBirthday5.getText().toString()+"-");
                    editBirthday5.setSelection(editBirthday5.getText().toString().length());
                    editBirthday5.addTextChangedListener(textBirthday5);
                } else
                if (start == 7 && before == 1 && count == 0) {
                    editBirthday5.removeTextChangedListener(textBirthday5);
                    String mDateString = editBirthday5.getText().toString().substring(0, 6);
                    editBirthday5.setText(mDateString);
                    editBirthday5.setSelection(editBirthday5.getText().toString().length());
                    editBirthday5.addTextChangedListener(textBirthday5);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Row 6 copy of the birthday formatter, keyed to editBirthday6.
     */
    TextWatcher textBirthday6 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start == 3 && before == 0 && count == 1) {
                editBirthday6.removeTextChangedListener(textBirthday6);
                editBirthday6.setText(editBirthday6.getText().toString()+"-");
                editBirthday6.setSelection(editBirthday6.getText().toString().length());
                editBirthday6.addTextChangedListener(textBirthday6);
            } else
            if (start == 4 && before == 1 && count == 0) {
                editBirthday6.removeTextChangedListener(textBirthday6);
                String mDateString = editBirthday6.getText().toString().substring(0, 3);
                editBirthday6.setText(mDateString);
                editBirthday6.setSelection(editBirthday6.getText().toString().length());
                editBirthday6.addTextChangedListener(textBirthday6);
            }else
                if (start == 6 && before == 0 && count == 1) {
                    editBirthday6.removeTextChangedListener(textBirthday6);
                    editBirthday6.setText(editBirthday6.getText().toString()+"-");
                    editBirthday6.setSelection(editBirthday6.getText().toString().length());
                    editBirthday6.addTextChangedListener(textBirthday6);
                } else
                if (start == 7 && before == 1 && count == 0) {
                    editBirthday6.removeTextChangedListener(textBirthday6);
                    String mDateString = editBirthday6.getText().toString().substring(0, 6);
                    editBirthday6.setText(mDateString);
                    editBirthday6.setSelection(editBirthday6.getText().toString().length());
                    editBirthday6.addTextChangedListener(textBirthday6);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Handles both the back arrow and Continue. As a lambda, its this is the activity, so
     * this.array and new Intent(this, ...) refer to the screen.
     */
    View.OnClickListener onClickListener = (v) -> {
        switch (v.getId()) {
            case R.id.iBack: {
                // Closes the screen without writing anything. "dependents" keeps whatever was
                // stored last: the empty array from onCreate or the list from the last Continue.
                finish();
                break;
            }

            case R.id.vContinue: {
                // stopExtraClick is given the Continue view and 1500 before any payload work
                // starts.
                stopExtraClick(vContinue, 1500);
                // Any exception while building the list is caught and dropped, and that also skips
                // starting the next screen.
                try {
                    // A fresh array on each click, so pressing Continue again after returning to
                    // this screen does not add the same rows twice.
                    this.array = new JSONArray();

                    // One object is filled for each accepted row and replaced after it is added,
                    // so no two array entries are the same object.
                    JSONObject object = new JSONObject();

                     // Row 1 is added only when its names and birthday are non-empty and its
                     // gender is past SELECT. The relation is not part of the check, so the row is
                     // sent with whatever selectedRelation1 shows, lowercased.
                     if (!editFirst1.getText().toString().isEmpty() && !editLast1.getText().toString().isEmpty() && !editBirthday1.getText().toString().isEmpty() && spinnerGender1.getSelectedItemPosition() != 0) {
                            object.put("firstName", editFirst1.getText().toString());
                            object.put("lastName", editLast1.getText().toString());
                            // Lowercased, so SPOUSE is sent as spouse and DEPENDENT as dependent.
                            object.put("relationshipToAccountHolder", selectedRelation1.getText().toString().toLowerCase());
                            // Sent as typed, including any dashes the watcher inserted, for
                            // example 1990-05-17.
                            object.put("dateOfBirth", editBirthday1.getText().toString());
                            // The chosen adapter entry, M or F, since position 0 was ruled out by
                            // the check above.
                            object.put("gender", spinnerGender1.getSelectedItem().toString());

                            array.put(object);

                            object = new JSONObject();
                        }

                    // Rows are checked one by one, so an incomplete row is skipped without
                    // stopping later ones. If row 2 is incomplete but row 3 is complete, the array
                    // holds rows 1 and 3 at indexes 0 and 1.
                    if  (!editFirst2.getText().toString().isEmpty() && !editLast2.getText().toString().isEmpty() && !editBirthday2.getText().toString().isEmpty() && spinnerGender2.getSelectedItemPosition() != 0) {
                        object.put("firstName", editFirst2.getText().toString());
                        object.put("lastName", editLast2.getText().toString());
                        object.put("relationshipToAccountHolder", selectedRelation2.getText().toString().toLowerCase());
                        object.put("dateOfBirth", editBirthday2.getText().toString());
                        object.put("gender", spinnerGender2.getSelectedItem().toString());

                        array.put(object);

                        object = new JSONObject();
                    }

                    // Row 3 follows the same completeness rule and field mapping as rows 1 and 2.
                    if  (!editFirst3.getText().toString().isEmpty() && !editLast3.getText().toString().isEmpty() && !editBirthday3.getText().toString().isEmpty() && spinnerGender3.getSelectedItemPosition() != 0) {
                        object.put("firstName", editFirst3.getText().toString());
                        object.put("lastName", editLast3.getText().toString());
                        object.put("relationshipToAccountHolder", selectedRelation3.getText().toString().toLowerCase());
                        object.put("dateOfBirth", editBirthday3.getText().toString());
                        object.put("gender", spinnerGender3.getSelectedItem().toString());

                        array.put(object);

                        object = new JSONObject();
                    }

                    // Row 4 follows the same completeness rule and field mapping.
                    if  (!editFirst4.getText().toString().isEmpty() && !editLast4.getText().toString().isEmpty() && !editBirthday4.getText().toString().isEmpty() && spinnerGender4.getSelectedItemPosition() != 0) {
                        object.put("firstName", editFirst4.getText().toString());
                        object.put("lastName", editLast4.getText().toString());
                        object.put("relationshipToAccountHolder", selectedRelation4.getText().toString().toLowerCase());
                        object.put("dateOfBirth", editBirthday4.getText().toString());
                        object.put("gender", spinnerGender4.getSelectedItem().toString());

                        array.put(object);

                        object = new JSONObject();
                    }

                    // Row 5 follows the same completeness rule and field mapping.
                    if  (!editFirst5.getText().toString().isEmpty() && !editLast5.getText().toString().isEmpty() && !editBirthday5.getText().toString().isEmpty() && spinnerGender5.getSelectedItemPosition() != 0) {
                        object.put("firstName", editFirst5.getText().toString());
                        object.put("lastName", editLast5.getText().toString());
                        object.put("relationshipToAccountHolder", selectedRelation5.getText().toString().toLowerCase());
                        object.put("dateOfBirth", editBirthday5.getText().toString());
                        object.put("gender", spinnerGender5.getSelectedItem().toString());

                        array.put(object);

                        object = new JSONObject();
                    }

                    // Row 6 follows the same completeness rule and field mapping.
                    if  (!editFirst6.getText().toString().isEmpty() && !editLast6.getText().toString().isEmpty() && !editBirthday6.getText().toString().isEmpty() && spinnerGender6.getSelectedItemPosition() != 0) {
                        object.put("firstName", editFirst6.getText().toString());
                        object.put("lastName", editLast6.getText().toString());
                        object.put("relationshipToAccountHolder", selectedRelation6.getText().toString().toLowerCase());
                        object.put("dateOfBirth", editBirthday6.getText().toString());
                        object.put("gender", spinnerGender6.getSelectedItem().toString());

                        array.put(object);

                        object = new JSONObject();
                    }

                    // Replaces the array stored in onCreate. The shared object already holds the
                    // new list when JuantinApplication4 is started on the next line.
                    Jauntin.objectApplicationInApp.put("dependents", array);

                    // This activity is not finished here, so it stays below the next screen and is
                    // returned to on back.
                    startActivity(new Intent(this, JuantinApplication4.class));

                } catch (Exception e) {}

                // Break keeps the Continue case from falling through; there is no default case, so
                // other view ids do nothing.
                break;
            }
        }
    };

}
