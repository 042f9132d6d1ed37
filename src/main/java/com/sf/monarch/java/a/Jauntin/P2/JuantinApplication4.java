/*
 * Shows a review screen for an application held in the shared JSON object objectApplicationInApp:
 * the account holder's personal and residence details, plus up to six dependents. setupLayout
 * looks up every view, attaches one shared click listener and fills the texts from the JSON; it
 * runs in onCreate, after each dependent removal, and whenever the public listener's
 * onLayoutChange is called. The click handler either moves on to another screen
 * (JuantinApplication1, JuantinApplication2 or JuantinPayment) or closes this one, or it edits the
 * shared JSON in place and redraws. The static activity field and objectApplicationInApp are state
 * that lives outside any one instance.
 */
package com.sf.monarch.java.a.Jauntin.P2;

import static com.sf.monarch.java.a.Jauntin.Jauntin.objectApplicationInApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.P3.JuantinPayment;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class JuantinApplication4 extends ActivityX {

    /**
     * Set to the running instance in onCreate. It is static, so it keeps pointing at that instance
     * until another onCreate replaces it or that instance is destroyed.
     */
    public static Activity activity;
    /**
     * Each instance gets its own pool of four threads. onDestroy shuts it down with shutdownNow,
     * so nothing can be submitted to it after the activity is destroyed.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Holds only the task from the most recent onResume. Each resume overwrites it, so onDestroy
     * can cancel only that last task.
     */
    private Future future;

    /**
     * Back icon, then one edit icon and one remove icon for each dependent slot. A slot numbered N
     * stands for entry N-1 of the "dependents" array.
     */
    private ImageView
            iBack,
            imageEdit1,
            imageEdit2,
            imageEdit3,
            imageEdit4,
            imageEdit5,
            imageEdit6,
            imageRemove1,
            imageRemove2,
            imageRemove3,
            imageRemove4,
            imageRemove5,
            imageRemove6

    ;

    /**
     * The unnumbered views show the account holder. Those numbered 1 to 6 show the relationship,
     * name, gender and birthday of the dependent in the matching slot.
     */
    private TextView
            textAddress,
            textBirthday,
            textBirthday1,
            textBirthday2,
            textBirthday3,
            textBirthday4,
            textBirthday5,
            textBirthday6,
            textCity,
            textEmail,
            textGender,
            textGender1,
            textGender2,
            textGender3,
            textGender4,
            textGender5,
            textGender6,
            textName,
            textName1,
            textName2,
            textName3,
            textName4,
            textName5,
            textName6,
            textPhone,
            textRelation1,
            textRelation2,
            textRelation3,
            textRelation4,
            textRelation5,
            textRelation6,
            textZip

    ;

    private View
            vContinue
    ;

    /**
     * viewDependent1 to viewDependent6 are the per-dependent rows, and viewDependents wraps the
     * whole dependents section. The three viewEdit views are the section edit buttons.
     */
    private View
            viewDependent1,
            viewDependent2,
            viewDependent3,
            viewDependent4,
            viewDependent5,
            viewDependent6,
            viewDependents,
            viewEditDependents,
            viewEditInfo,
            viewEditResidence
    ;

    /**
     * One listener serves every clickable view on the screen and branches on the clicked view's
     * id. It is assigned as a field initializer, so it already exists when setupLayout attaches it
     * from onCreate.
     */
    View.OnClickListener onClickListener = view -> {

        switch (view.getId()) {

            case R.id.iBack:


                // Back closes this screen without changing the shared application data.
                finish();


                break;


            case R.id.vContinue:

                // The payment screen is started without finishing this one, so pressing back there
                // returns to this summary.
                startActivity(new Intent(this, JuantinPayment.class));


                break;



            case R.id.viewEditDependents:

                stopExtraClick(viewEditDependents, 1500);


                // Editing dependents closes this screen, which is the same result as pressing
                // back, rather than opening an edit screen as the other two edit buttons do.
                finish();


                break;

            case R.id.viewEditInfo:

                stopExtraClick(viewEditInfo, 1500);

                // Opens the first application step in edit mode. The applicant data goes along as
                // the JSON text of the shared object at the moment of the click.
                Intent intentEdit2 = new Intent(this, JuantinApplication1.class);

                intentEdit2.putExtra("edit", true);
                // toString serialises the shared object into a single string extra, so the
                // receiving screen gets that text rather than a reference to the object.
                intentEdit2.putExtra("applicant", objectApplicationInApp.toString());

                startActivity(intentEdit2);


                break;


            case R.id.viewEditResidence:

                stopExtraClick(viewEditResidence, 1500);

                // Opens the residence step in edit mode, passing the same "edit" flag and JSON
                // text as the personal-info edit does.
                Intent intentEdit3 = new Intent(this, JuantinApplication2.class);

                intentEdit3.putExtra("edit", true);
                intentEdit3.putExtra("applicant", objectApplicationInApp.toString());

                startActivity(intentEdit3);


                break;


            // Every one of the six per-dependent edit icons closes this screen the same way. None
            // of them passes its slot index along.
            case R.id.imageEdit1:

                finish();


                break;


            case R.id.imageEdit2:

                finish();


                break;


            case R.id.imageEdit3:

                finish();


                break;


            case R.id.imageEdit4:

                finish();


                break;


            case R.id.imageEdit5:

                finish();


                break;


            case R.id.imageEdit6:

                finish();


                break;


            // Removes the first dependent by copying every entry except index 0 into a new array.
            // For example, [A, B, C] becomes [B, C]. When the array holds one entry or none, it is
            // replaced with an empty array instead.
            case R.id.imageRemove1:

                try {

                    // getJSONArray throws if "dependents" is missing or is not an array. The catch
                    // below then swallows that, so nothing changes and setupLayout is not called.
                    if (objectApplicationInApp.getJSONArray("dependents").length() > 1) {

                        JSONArray jsonArray = new JSONArray();

                        // The array is read again from the object on each pass. It is only
                        // replaced after the loop, so the length stays fixed while copying.
                        for (int i = 0; i < objectApplicationInApp.getJSONArray("dependents").length(); i++) {

                            JSONObject dependent = objectApplicationInApp.getJSONArray("dependents").getJSONObject(i);

                            if (i != 0) {

                                jsonArray.put(dependent);

                            }

                        }

                        // put replaces the "dependents" value in the shared object itself, so any
                        // other code reading objectApplicationInApp sees the shortened list.
                        objectApplicationInApp.put("dependents", jsonArray);

                    } else {

                        objectApplicationInApp.put("dependents", new JSONArray());

                    }

                    // Redraws from the updated data. The length-based branches in setupLayout then
                    // hide the rows that are no longer needed, for example going from three rows
                    // to two.
                    setupLayout();

                } catch (Exception e) {}

                break;


            case R.id.imageRemove2:

                try {

                    // Same scheme as removing the first dependent, but skipping index 1. For
                    // example, [A, B, C] becomes [A, C].
                    if (objectApplicationInApp.getJSONArray("dependents").length() > 1) {

                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < objectApplicationInApp.getJSONArray("dependents").length(); i++) {

                            JSONObject dependent = objectApplicationInApp.getJSONArray("dependents").getJSONObject(i);

                            if (i != 1) {

                                jsonArray.put(dependent);

                            }

                        }

                        objectApplicationInApp.put("dependents", jsonArray);

                    } else {

                        objectApplicationInApp.put("dependents", new JSONArray());

                    }

                    setupLayout();

                } catch (Exception e) {}

                break;


            case R.id.imageRemove3:

                try {

                    // Skips index 2. For example, [A, B, C, D] becomes [A, B, D], and setupLayout
                    // then shows three rows.
                    if (objectApplicationInApp.getJSONArray("dependents").length() > 1) {

                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < objectApplicationInApp.getJSONArray("dependents").length(); i++) {

                            JSONObject dependent = objectApplicationInApp.getJSONArray("dependents").getJSONObject(i);

                            if (i != 2) {

                                jsonArray.put(dependent);

                            }

                        }

                        objectApplicationInApp.put("dependents", jsonArray);

                    } else {

                        objectApplicationInApp.put("dependents", new JSONArray());

                    }

                    setupLayout();

                } catch (Exception e) {}

                break;


            case R.id.imageRemove4:

                try {

                    // Skips index 3. With four dependents the result keeps the first three.
                    if (objectApplicationInApp.getJSONArray("dependents").length() > 1) {

                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < objectApplicationInApp.getJSONArray("dependents").length(); i++) {

                            JSONObject dependent = objectApplicationInApp.getJSONArray("dependents").getJSONObject(i);

                            if (i != 3) {

                                jsonArray.put(dependent);

                            }

                        }

                        objectApplicationInApp.put("dependents", jsonArray);

                    } else {

                        objectApplicationInApp.put("dependents", new JSONArray());

                    }

                    setupLayout();

                } catch (Exception e) {}

                break;


            case R.id.imageRemove5:

                try {

                    // Skips index 4. With five dependents the result keeps the first four.
                    if (objectApplicationInApp.getJSONArray("dependents").length() > 1) {

                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < objectApplicationInApp.getJSONArray("dependents").length(); i++) {

                            JSONObject dependent = objectApplicationInApp.getJSONArray("dependents").getJSONObject(i);

                            if (i != 4) {

                                jsonArray.put(dependent);

                            }

                        }

                        objectApplicationInApp.put("dependents", jsonArray);

                    } else {

                        objectApplicationInApp.put("dependents", new JSONArray());

                    }

                    setupLayout();

                } catch (Exception e) {}

                break;


            case R.id.imageRemove6:

                try {

                    // Skips index 5. With six dependents the result keeps the first five, and slot
                    // 6 is hidden on redraw.
                    if (objectApplicationInApp.getJSONArray("dependents").length() > 1) {

                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < objectApplicationInApp.getJSONArray("dependents").length(); i++) {

                            JSONObject dependent = objectApplicationInApp.getJSONArray("dependents").getJSONObject(i);

                            if (i != 5) {

                                jsonArray.put(dependent);

                            }

                        }

                        objectApplicationInApp.put("dependents", jsonArray);

                    } else {

                        objectApplicationInApp.put("dependents", new JSONArray());

                    }

                    setupLayout();

                } catch (Exception e) {}

                break;

        }


    };

    /**
     * Finds each view, attaches the shared listener and copies values out of
     * objectApplicationInApp. Everything runs inside one try block, so the first failure, such as
     * a getString on a missing key, stops the remaining steps. Views not yet reached keep their
     * earlier text and visibility, and only the exception message is logged. Because it touches
     * views, it has to run on the main thread.
     */
    private void setupLayout() {


        try {

            // Calling this again is harmless: findViewById returns the same views and
            // setOnClickListener replaces the earlier listener rather than adding another.
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);

            imageEdit1 = findViewById(R.id.imageEdit1);
            imageEdit1.setOnClickListener(onClickListener);

            imageEdit2 = findViewById(R.id.imageEdit2);
            imageEdit2.setOnClickListener(onClickListener);

            imageEdit3 = findViewById(R.id.imageEdit3);
            imageEdit3.setOnClickListener(onClickListener);

            imageEdit4 = findViewById(R.id.imageEdit4);
            imageEdit4.setOnClickListener(onClickListener);

            imageEdit5 = findViewById(R.id.imageEdit5);
            imageEdit5.setOnClickListener(onClickListener);

            imageEdit6 = findViewById(R.id.imageEdit6);
            imageEdit6.setOnClickListener(onClickListener);

            imageRemove1 = findViewById(R.id.imageRemove1);
            imageRemove1.setOnClickListener(onClickListener);

            imageRemove2 = findViewById(R.id.imageRemove2);
            imageRemove2.setOnClickListener(onClickListener);

            imageRemove3 = findViewById(R.id.imageRemove3);
            imageRemove3.setOnClickListener(onClickListener);

            imageRemove4 = findViewById(R.id.imageRemove4);
            imageRemove4.setOnClickListener(onClickListener);

            imageRemove5 = findViewById(R.id.imageRemove5);
            imageRemove5.setOnClickListener(onClickListener);

            imageRemove6 = findViewById(R.id.imageRemove6);
            imageRemove6.setOnClickListener(onClickListener);


            // Account Holder Information and Residence

            textName = findViewById(R.id.textName);
            // Joins first name, middle initial and last name with single spaces. An empty middle
            // initial therefore leaves two spaces, as in "Ann  Lee". All three keys must be
            // present, or getString throws and the rest of the layout is skipped.
            textName.setText(objectApplicationInApp.getString("firstName") + " " + objectApplicationInApp.getString("middleInitial") + " " + objectApplicationInApp.getString("lastName"));

            textEmail = findViewById(R.id.textEmail);
            textEmail.setText(objectApplicationInApp.getString("email"));

            textPhone = findViewById(R.id.textPhone);
            textPhone.setText(objectApplicationInApp.getString("phone"));

            textGender = findViewById(R.id.textGender);
            textGender.setText(objectApplicationInApp.getString("gender"));

            textBirthday = findViewById(R.id.textBirthday);
            textBirthday.setText(objectApplicationInApp.getString("dateOfBirth"));

            textAddress = findViewById(R.id.textAddress);
            textAddress.setText(objectApplicationInApp.getString("address1"));

            textCity = findViewById(R.id.textCity);
            // City and state are shown together, for example "Springfield, IL".
            textCity.setText(objectApplicationInApp.getString("city") + ", " + objectApplicationInApp.getString("state"));

            textZip = findViewById(R.id.textZip);
            textZip.setText(objectApplicationInApp.getString("zip"));

            // The dependent text views are only looked up here. They get text only in the one
            // branch below that matches the number of dependents.
            textRelation1 = findViewById(R.id.textRelation1);
            textRelation2 = findViewById(R.id.textRelation2);
            textRelation3 = findViewById(R.id.textRelation3);
            textRelation4 = findViewById(R.id.textRelation4);
            textRelation5 = findViewById(R.id.textRelation5);
            textRelation6 = findViewById(R.id.textRelation6);

            textName1 = findViewById(R.id.textName1);
            textName2 = findViewById(R.id.textName2);
            textName3 = findViewById(R.id.textName3);
            textName4 = findViewById(R.id.textName4);
            textName5 = findViewById(R.id.textName5);
            textName6 = findViewById(R.id.textName6);

            textGender1 = findViewById(R.id.textGender1);
            textGender2 = findViewById(R.id.textGender2);
            textGender3 = findViewById(R.id.textGender3);
            textGender4 = findViewById(R.id.textGender4);
            textGender5 = findViewById(R.id.textGender5);
            textGender6 = findViewById(R.id.textGender6);

            textBirthday1 = findViewById(R.id.textBirthday1);
            textBirthday2 = findViewById(R.id.textBirthday2);
            textBirthday3 = findViewById(R.id.textBirthday3);
            textBirthday4 = findViewById(R.id.textBirthday4);
            textBirthday5 = findViewById(R.id.textBirthday5);
            textBirthday6 = findViewById(R.id.textBirthday6);

            vContinue = findViewById(R.id.vContinue);
            vContinue.setOnClickListener(onClickListener);

            viewEditInfo = findViewById(R.id.viewEditInfo);
            viewEditInfo.setOnClickListener(onClickListener);

            viewEditResidence = findViewById(R.id.viewEditResidence);
            viewEditResidence.setOnClickListener(onClickListener);


            // Dependents

            viewDependents = findViewById(R.id.viewDependents);
            viewDependent1 = findViewById(R.id.viewDependent1);
            viewDependent2 = findViewById(R.id.viewDependent2);
            viewDependent3 = findViewById(R.id.viewDependent3);
            viewDependent4 = findViewById(R.id.viewDependent4);
            viewDependent5 = findViewById(R.id.viewDependent5);
            viewDependent6 = findViewById(R.id.viewDependent6);

            // An empty list hides the whole dependents section. None of the count branches below
            // matches 0, so the rows inside keep whatever state they had, hidden under their
            // parent.
            if (objectApplicationInApp.getJSONArray("dependents").length() == 0) {

                viewDependents.setVisibility(View.GONE);

            } else {

                viewDependents.setVisibility(View.VISIBLE);

            }

            // Each count from 1 to 6 has its own branch, and exactly one of them can match. It
            // makes the first N rows visible, hides the rest, and fills only those N rows. A count
            // above six matches no branch, so the section is shown but the rows stay as they were.
            if (objectApplicationInApp.getJSONArray("dependents").length() == 1) {

                viewDependent1.setVisibility(View.VISIBLE);
                viewDependent2.setVisibility(View.GONE);
                viewDependent3.setVisibility(View.GONE);
                viewDependent4.setVisibility(View.GONE);
                viewDependent5.setVisibility(View.GONE);
                viewDependent6.setVisibility(View.GONE);

                // A dependent's name is first and last name only, with no middle initial. The keys
                // relationshipToAccountHolder, firstName, lastName, gender and dateOfBirth must
                // all be present on each shown dependent.
                textRelation1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("relationshipToAccountHolder"));
                textName1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("lastName"));
                textGender1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("gender"));
                textBirthday1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("dateOfBirth"));

            }

            // Two dependents: rows 1 and 2 show entries 0 and 1, and rows 3 to 6 are hidden.
            if (objectApplicationInApp.getJSONArray("dependents").length() == 2) {

                viewDependent1.setVisibility(View.VISIBLE);
                viewDependent2.setVisibility(View.VISIBLE);
                viewDependent3.setVisibility(View.GONE);
                viewDependent4.setVisibility(View.GONE);
                viewDependent5.setVisibility(View.GONE);
                viewDependent6.setVisibility(View.GONE);

                textRelation1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("relationshipToAccountHolder"));
                textName1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("lastName"));
                textGender1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("gender"));
                textBirthday1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("dateOfBirth"));
                textRelation2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("relationshipToAccountHolder"));
                textName2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("lastName"));
                textGender2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("gender"));
                textBirthday2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("dateOfBirth"));

            }

            // Three dependents: rows 1 to 3 show entries 0 to 2, and rows 4 to 6 are hidden.
            if (objectApplicationInApp.getJSONArray("dependents").length() == 3) {

                viewDependent1.setVisibility(View.VISIBLE);
                viewDependent2.setVisibility(View.VISIBLE);
                viewDependent3.setVisibility(View.VISIBLE);
                viewDependent4.setVisibility(View.GONE);
                viewDependent5.setVisibility(View.GONE);
                viewDependent6.setVisibility(View.GONE);

                textRelation1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("relationshipToAccountHolder"));
                textName1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("lastName"));
                textGender1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("gender"));
                textBirthday1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("dateOfBirth"));
                textRelation2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("relationshipToAccountHolder"));
                textName2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("lastName"));
                textGender2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("gender"));
                textBirthday2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("dateOfBirth"));
                textRelation3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("relationshipToAccountHolder"));
                textName3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("lastName"));
                textGender3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("gender"));
                textBirthday3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("dateOfBirth"));

            }

            // Four dependents: rows 1 to 4 show entries 0 to 3, and rows 5 and 6 are hidden.
            if (objectApplicationInApp.getJSONArray("dependents").length() == 4) {

                viewDependent1.setVisibility(View.VISIBLE);
                viewDependent2.setVisibility(View.VISIBLE);
                viewDependent3.setVisibility(View.VISIBLE);
                viewDependent4.setVisibility(View.VISIBLE);
                viewDependent5.setVisibility(View.GONE);
                viewDependent6.setVisibility(View.GONE);

                textRelation1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("relationshipToAccountHolder"));
                textName1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("lastName"));
                textGender1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("gender"));
                textBirthday1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("dateOfBirth"));
                textRelation2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("relationshipToAccountHolder"));
                textName2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("lastName"));
                textGender2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("gender"));
                textBirthday2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("dateOfBirth"));
                textRelation3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("relationshipToAccountHolder"));
                textName3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("lastName"));
                textGender3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("gender"));
                textBirthday3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("dateOfBirth"));
                textRelation4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("relationshipToAccountHolder"));
                textName4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("lastName"));
                textGender4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("gender"));
                textBirthday4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("dateOfBirth"));

            }

            // Five dependents: rows 1 to 5 show entries 0 to 4, and only row 6 is hidden.
            if (objectApplicationInApp.getJSONArray("dependents").length() == 5) {

                viewDependent1.setVisibility(View.VISIBLE);
                viewDependent2.setVisibility(View.VISIBLE);
                viewDependent3.setVisibility(View.VISIBLE);
                viewDependent4.setVisibility(View.VISIBLE);
                viewDependent5.setVisibility(View.VISIBLE);
                viewDependent6.setVisibility(View.GONE);

                textRelation1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("relationshipToAccountHolder"));
                textName1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("lastName"));
                textGender1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("gender"));
                textBirthday1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("dateOfBirth"));
                textRelation2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("relationshipToAccountHolder"));
                textName2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("lastName"));
                textGender2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("gender"));
                textBirthday2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("dateOfBirth"));
                textRelation3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("relationshipToAccountHolder"));
                textName3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("lastName"));
                textGender3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("gender"));
                textBirthday3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("dateOfBirth"));
                textRelation4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("relationshipToAccountHolder"));
                textName4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("lastName"));
                textGender4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("gender"));
                textBirthday4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("dateOfBirth"));
                textRelation5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("relationshipToAccountHolder"));
                textName5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("lastName"));
                textGender5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("gender"));
                textBirthday5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("dateOfBirth"));

            }

            // Six dependents, the most this screen can show: every row is visible and filled from
            // entries 0 to 5.
            if (objectApplicationInApp.getJSONArray("dependents").length() == 6) {

                viewDependent1.setVisibility(View.VISIBLE);
                viewDependent2.setVisibility(View.VISIBLE);
                viewDependent3.setVisibility(View.VISIBLE);
                viewDependent4.setVisibility(View.VISIBLE);
                viewDependent5.setVisibility(View.VISIBLE);
                viewDependent6.setVisibility(View.VISIBLE);

                textRelation1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("relationshipToAccountHolder"));
                textName1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("lastName"));
                textGender1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("gender"));
                textBirthday1.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(0).getString("dateOfBirth"));
                textRelation2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("relationshipToAccountHolder"));
                textName2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("lastName"));
                textGender2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("gender"));
                textBirthday2.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(1).getString("dateOfBirth"));
                textRelation3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("relationshipToAccountHolder"));
                textName3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("lastName"));
                textGender3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("gender"));
                textBirthday3.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(2).getString("dateOfBirth"));
                textRelation4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("relationshipToAccountHolder"));
                textName4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("lastName"));
                textGender4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("gender"));
                textBirthday4.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(3).getString("dateOfBirth"));
                textRelation5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("relationshipToAccountHolder"));
                textName5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("lastName"));
                textGender5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("gender"));
                textBirthday5.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(4).getString("dateOfBirth"));
                textRelation6.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(5).getString("relationshipToAccountHolder"));
                textName6.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(5).getString("firstName") + " " + objectApplicationInApp.getJSONArray("dependents").getJSONObject(5).getString("lastName"));
                textGender6.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(5).getString("gender"));
                textBirthday6.setText(objectApplicationInApp.getJSONArray("dependents").getJSONObject(5).getString("dateOfBirth"));

            }

        } catch (Exception e) { Log.e("::_", "application4 setupLayout exception " + e.getMessage()); }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupLayout, because findViewById only finds views in
        // the inflated content.
        setContentView(R.layout.activity_jauntin_register_4);
        portraitMode();


        // Stored before the layout is filled, so the static reference points at this instance even
        // if setupLayout stops early.
        activity = this;


        setupLayout();


        try {

            // Logs the whole shared object, indented by two spaces per level, at error level. Any
            // failure while formatting it is ignored.
            Log.e("::_JuantinApplication4", "objectApplicationInApp " + objectApplicationInApp.toString(2));

        } catch (Exception e) {}


    }


    @Override
    protected void onRestart() { super.onRestart(); }


    @Override
    protected void onStart() { super.onStart(); }


    @Override
    protected void onResume() {

        super.onResume();



        // Each resume submits a new task to the pool and keeps its Future so onDestroy can cancel
        // it.
        future = executorService.submit(() -> {

 
        });


    }


    @Override
    protected void onPause() { super.onPause(); }


    @Override
    protected void onStop() { super.onStop(); }


    @Override
    protected void onDestroy() {

        super.onDestroy();


        // cancel(true) interrupts the task if it is still running. Clearing the field afterwards
        // means a second onDestroy would skip this step.
        if(future != null) {

            future.cancel(true);

            future = null;
        }

        // shutdownNow stops the pool and interrupts its worker threads. After this the executor
        // rejects new tasks.
        executorService.shutdownNow();

        // Clears the static reference only if it still points at this instance. That way, a newer
        // instance that has already set itself in its own onCreate is left in place.
        if (activity == this) {

            activity = null;
        }


    }


    @Override
    public void onBackPressed() { super.onBackPressed(); }


    /**
     * A ready-made callback object for other code that holds this activity. onLayoutChange redraws
     * from the current shared JSON and onKill closes the screen. Since setupLayout touches views,
     * onLayoutChange should be called on the main thread.
     */
    public listener listener = new listener() {

        @Override
        public void onLayoutChange() { setupLayout(); }


        @Override
        public void onKill() { finish(); }
    };
    /**
     * Two callbacks, one to redraw and one to close. The field above is the implementation that
     * this activity provides.
     */
    public interface listener {

        void onLayoutChange();
        void onKill();
    }


}
