package com.sf.monarch.java.a.Jauntin.P6;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Jauntin.Jauntin;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Edits the residence fields held in Jauntin.objectApplicationInApp (address1, address2, city,
 * state, zip), writes them back into that shared object and posts the whole object to the
 * server. On success the application and the reply are stored, JuantinEnrollment is redrawn and
 * this screen closes.
 */
public class JuantinEnrollmentEdit2 extends ActivityX {

    /**
     * globals
     */
    public static Activity activity;
    private EditText eAddress1, eAddress2, eCity, eState, eZip;
    private ImageView imageBack;
    private Button vContinue;
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * activity state change
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jauntin_enrollment_edit_2);
        portraitMode();
        // Always points at the most recently created instance of this screen.
        activity = this;
        setupLayout();
        setupObject();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * functions
     */
    private void setupLayout() {
        eAddress1 = (EditText) findViewById(R.id.eAddress1);
        eAddress2 = (EditText) findViewById(R.id.eAddress2);
        eCity = (EditText) findViewById(R.id.eCity);
        eState = (EditText) findViewById(R.id.eState);
        eZip = (EditText) findViewById(R.id.eZip);

        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(onClickListener);

        vContinue = (Button) findViewById(R.id.vContinue);
        vContinue.setOnClickListener(onClickListener);
    }

    /**
     * A JSON null or a missing key shows as an empty field.
     */
    private void setupObject() {
        String address2 = Jauntin.objectApplicationInApp.optString("address2");
        eAddress1.setText(Jauntin.objectApplicationInApp.optString("address1"));
        eAddress2.setText(address2.equalsIgnoreCase("null") ? "" : address2);
        eCity.setText(Jauntin.objectApplicationInApp.optString("city"));
        eState.setText(Jauntin.objectApplicationInApp.optString("state"));
        eZip.setText(Jauntin.objectApplicationInApp.optString("zip"));
    }

    View.OnClickListener onClickListener = view -> {
        switch(view.getId()) {
            case R.id.imageBack:
                finish();
                break;

            case R.id.vContinue:
                stopExtraClick(vContinue, 1500);
                try {
                    String address1 = eAddress1.getText().toString().trim();
                    String address2 = eAddress2.getText().toString().trim();
                    String city = eCity.getText().toString().trim();
                    String state = eState.getText().toString().trim().toUpperCase();
                    String zip = eZip.getText().toString().trim();

                    // address2 may be empty. Any other missing or malformed field returns without
                    // a message, as on the sign-up step.
                    if(address1.isEmpty() || city.isEmpty() || state.length() != 2 || !zip.matches("[0-9]{5}")) {
                        return;
                    }

                    Jauntin.objectApplicationInApp.put("address1", address1);
                    Jauntin.objectApplicationInApp.put("address2", address2);
                    Jauntin.objectApplicationInApp.put("city", city);
                    Jauntin.objectApplicationInApp.put("state", state);
                    Jauntin.objectApplicationInApp.put("zip", zip);

                    // The post runs off the UI thread on a copy of the object. A null reply or one
                    // with "error" alerts and leaves the screen open.
                    JSONObject snapshot = new JSONObject(Jauntin.objectApplicationInApp.toString());
                    executorService.submit(() -> {
                        try {
                            String string = Https.post("https://api.user.service.example/user/service/health/application", snapshot, Objects.session(this));
                            if (string == null || new JSONObject(string).has("error"))
                                throw new Exception(string);

                            // The same two keys JuantinPayment writes; JuantinActivity reloads
                            // the application from the first.
                            Prefs.set(this, "jauntin_healthcare_application", snapshot.toString());
                            Prefs.set(this, "jauntin_healthcare_application_jauntin", string);

                            runOnUiThread(() -> {
                                if (JuantinEnrollment.activity != null)
                                    ((JuantinEnrollment) JuantinEnrollment.activity).listener.onLayoutUpdate();
                                finish();
                            });
                        } catch (Exception exception) {
                            Log.e("::_", "enrollment 2 exception " + exception.getMessage());
                            alert("Alert", "Your residence could not be saved. Please try again.");
                        }
                    });
                }
                catch(Exception exception) {
                }
                break;
        }
    };
}
