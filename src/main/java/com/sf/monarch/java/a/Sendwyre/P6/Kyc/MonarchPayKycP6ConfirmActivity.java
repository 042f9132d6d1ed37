/*
 * Final review screen of a multi-page identity-verification sign-up. It fills its labels from
 * static getters on the P1 to P4 fragments, then waits for the user to confirm in a dialog. On
 * confirm, a semi-opaque blocker fades in and runnableSubmit runs a chain of blocking HTTP calls
 * on a thread pool. For a new account the chain is: register, post KYC data, upload ID images,
 * post a bank token, log in again, save the results to Prefs, then open the finish screen. Any
 * JSON "error" or exception stops the chain with an alert and fades the blocker out. onResume
 * closes this screen once the finish screen has set its static flag.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.util.classes.Anim;
import com.util.classes.Http;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayKycP6ConfirmActivity extends ActivityX {


    /**
     * Runs runnableSubmit and the short delay tasks that time the blocker fades. Eight threads
     * lets a delay task and the long-running submit run at once. The pool is shut down in
     * onDestroy; after that, submit() throws RejectedExecutionException.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);

    private ImageView iBack;
    private Button bSubmit;

    /**
     * vBlocker is the overlay that covers the screen while a submit is running. Its visibility is
     * the only in-progress flag: onBackPressed reads it, it becomes VISIBLE on confirm, and it
     * returns to GONE only through an error path.
     */
    private View vEditContact, vEditAddress, vEditID, vEditDetails, vEditBank, vBlocker;

    /**
     * Every label except tSubmit is filled once in setupLayout. tSubmit receives progress text
     * from the background thread, always posted through runOnUiThread.
     */
    private TextView tFName, tLName, tEmail, tPhone, tAddress, tSuite, tCity, tState, tZip, tDoB, tSSN, tID, tSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupLayout, because each findViewById there looks up
        // a view in this layout.
        setContentView(R.layout.activity_monarchpay_kyc_confirm);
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

        // MonarchPayKycP7FinishActivity sets a static flag when sign-up is done. Checking it here
        // closes this screen when the user returns to it, so the back stack skips the confirmation
        // page after a finished sign-up.
        if (MonarchPayKycP7FinishActivity.isFinished)
            finish();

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
        // shutdown() refuses new tasks but does not interrupt a task already running. A submit in
        // progress keeps making its network calls after this screen is destroyed.
        executorService.shutdown();
    }

    /** Shows the error and fades out the blocker, from any thread. */
    private void alertAndUnblock(String message) {
        // Callers run on pool threads, and dialogs and views may only be touched on the main
        // thread, so the whole body is posted there.
        runOnUiThread(() -> {
            try {
                alert("Error Message", message);

                // FADE OUT BLOCKER
                Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                // The 300 ms fade ends inside the 500 ms sleep, so the blocker is set to GONE only
                // after it is fully transparent. Sleeping on a pool thread keeps the UI thread
                // free during the wait.
                executorService.submit(() -> {
                    sleep(500);
                    runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                });
            } catch (Exception e) {
            }
        });
    }


    /**
     * Reads each fragment value once, at creation. Values edited on the pager later only show here
     * because the edit sections finish this activity and a new one is created the next time.
     */
    private void setupLayout() {

        bSubmit = (Button) findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(onClickListener);

        iBack = (ImageView) findViewById(R.id.iBack);
        iBack.setOnClickListener(onClickListener);


        tFName = (TextView) findViewById(R.id.tFName);
        tFName.setText(MonarchPayKycP1Fragment.getFName());


        tLName = (TextView) findViewById(R.id.tLName);
        tLName.setText(MonarchPayKycP1Fragment.getLName());


        tEmail = (TextView) findViewById(R.id.tEmail);
        tEmail.setText(MonarchPayKycP1Fragment.getEmail());


        tPhone = (TextView) findViewById(R.id.tPhone);
        tPhone.setText(MonarchPayKycP1Fragment.getPhone());


        tAddress = (TextView) findViewById(R.id.tAddress);
        tAddress.setText(MonarchPayKycP2Fragment.getAddress());


        tSuite = (TextView) findViewById(R.id.tSuite);
        tSuite.setText(MonarchPayKycP2Fragment.getSuite());
        // An empty suite hides its row, so a blank second line takes no space. This relies on
        // getSuite() returning a non-null string; null would throw here.
        tSuite.setVisibility(MonarchPayKycP2Fragment.getSuite().isEmpty() ? View.GONE : View.VISIBLE);


        tCity = (TextView) findViewById(R.id.tCity);
        tCity.setText(MonarchPayKycP2Fragment.getCity());


        tState = (TextView) findViewById(R.id.tState);
        tState.setText(MonarchPayKycP2Fragment.getState());


        tZip = (TextView) findViewById(R.id.tZip);
        tZip.setText(MonarchPayKycP2Fragment.getZip());


        tDoB = (TextView) findViewById(R.id.tDoB);
        tDoB.setText(MonarchPayKycP3Fragment.getDoB());


        tSSN = (TextView) findViewById(R.id.tSSN);
        tSSN.setText(MonarchPayKycP3Fragment.getSSN());

        tID = (TextView) findViewById(R.id.tID);
        // Shows only which document type was chosen. The chosen images are read later, in
        // runnableSubmit, as byte arrays.
        tID.setText(MonarchPayKycP4Fragment.isPassportSelected() ? "Passport Image Selected" : "Drivers License Image Selected");


        // Progress label rewritten by each step of runnableSubmit, for example "Submitting KYC..."
        // and then "Uploading Passport...".
        tSubmit = (TextView) findViewById(R.id.tSubmit);


        // SECTIONS
        vEditContact = findViewById(R.id.vContactEdit);
        // Only the contact and address sections are wired. Their clicks go to the pager cases in
        // onClickListener.
        vEditContact.setOnClickListener(onClickListener);
        vEditAddress = findViewById(R.id.vAddressEdit);
        vEditAddress.setOnClickListener(onClickListener);

        // Starts in whatever state the layout gives it. dialogClickListener sets its alpha and
        // visibility explicitly before the fade in.
        vBlocker = findViewById(R.id.vBlocker);
    }


    /**
     * Blocking sequence run on a pool thread. Each step takes the session from an earlier
     * response, so the steps must stay in this order. A step fails when its parsed response has an
     * "error" key: it posts an alert, fades the blocker out, and returns. Any exception falls to
     * the catch at the end of the method.
     */
    Runnable runnableSubmit = new Runnable() {
        @Override
        public void run() {

            try {

                // Each status update is posted separately so the label changes while the thread is
                // blocked on the next request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tSubmit.setText("Registering to Monarch...");
                    }
                });




                // USER DATA OBJECT
                String email = MonarchPayKycP1Fragment.getEmail();
                // The password is sent at registration, reused by every later login in this
                // method, and stored in object_user.
                String password = MonarchPayKycP1Fragment.getPassword();
                String fName = MonarchPayKycP1Fragment.getFName();
                String lName = MonarchPayKycP1Fragment.getLName();

                JSONObject params = new JSONObject();
                params.put("email", email);
                params.put("password", password);
                params.put("first_name", fName);
                params.put("last_name", lName);



                // REGISTER USER OBJECT
                String response = Http.request("POST", Sendwyre.registerURL, 90000, 90000, true, true, params.toString());
                JSONObject userObject = new JSONObject(response);
                // The presence of an "error" key is the only test of success. Without it, the
                // response must hold "session_id"; getString throws if that key is missing.
                if (!userObject.has("error")) {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tSubmit.setText("Submitting KYC...");
                        }
                    });





                    // USER SESSION
                    String session = userObject.getString("session_id");


                    // USER KYC OBJECT
                    JSONObject paramsAddress = new JSONObject();
                    // The address always uses country "US", and the phone is always prefixed with
                    // "+1 ", so this request assumes a US resident.
                    paramsAddress.put("street1", MonarchPayKycP2Fragment.getAddress());
                    paramsAddress.put("street2", MonarchPayKycP2Fragment.getSuite());
                    paramsAddress.put("city", MonarchPayKycP2Fragment.getCity());
                    paramsAddress.put("state", MonarchPayKycP2Fragment.getState());
                    paramsAddress.put("postalCode", MonarchPayKycP2Fragment.getZip());
                    paramsAddress.put("country", "US");

                    JSONObject paramsKyc = new JSONObject();
                    // For example, "Ada" and "Lee" give "Ada Lee", and a phone of "5551234567" is
                    // sent as "+1 5551234567".
                    paramsKyc.put("name", MonarchPayKycP1Fragment.getFName() + " " + MonarchPayKycP1Fragment.getLName());
                    paramsKyc.put("email", MonarchPayKycP1Fragment.getEmail());
                    paramsKyc.put("phone", "+1 " + MonarchPayKycP1Fragment.getPhone());
                    paramsKyc.put("address", paramsAddress);
                    paramsKyc.put("DOB", MonarchPayKycP3Fragment.getDoB());
                    paramsKyc.put("SSN", MonarchPayKycP3Fragment.getSSN());




                    // This call uses the session token from registration and a 30000 timeout; the
                    // other requests on this path use 90000.
                    response = Http.requestWithToken("POST", Sendwyre.kycURL, 30000, 30000, true, true, paramsKyc.toString(), session);
                    final JSONObject object_kyc = new JSONObject(response);
                    // The KYC reply is saved under object_wyre even when it holds an error. Later
                    // steps overwrite this key, so it ends up holding the last saved response.
                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_wyre", object_kyc.toString());



                    boolean isError = object_kyc.has("error");
                    Log.e("", "::_ NEW USER isError " + isError);
                    // At this point the account already exists. If the server reports the email as
                    // existing on a retry, the retry takes the login branch of this method.
                    if (isError) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    alert("Error Message", object_kyc.getString("error"));


                                    // FADE OUT BLOCKER
                                    Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                    executorService.submit(() -> {
                                        sleep(500);
                                        runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                    });


                                } catch (Exception e) {
                                }

                            }
                        });
                        // Ends the run. The blocker is hidden by the posted runnable, not by this
                        // thread.
                        return;
                    }





                    // UPLOAD FRONT OF DOCS
                    boolean passportSelected = MonarchPayKycP4Fragment.isPassportSelected();
                    // Declared final and assigned in both branches so the error runnables can
                    // capture it and it can be saved after the uploads. On the license path it
                    // holds only the front upload's response.
                    final JSONObject object_id;
                    if (passportSelected) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tSubmit.setText("Uploading Passport...");
                            }
                        });



                        byte[] imageBytes = MonarchPayKycP4Fragment.getPassportImageBytes();
                        // Posts the raw image bytes with the session, using the Http.request
                        // overload that takes a byte array.
                        response = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, imageBytes, session);
                        object_id = new JSONObject(response);
                        boolean isErrorId = object_id.has("error");
                        Log.e("", "::_ NEW USER isErrorId " + isErrorId);
                        // On failure the account and KYC data stay on the server. Only the
                        // document step and the steps after it are skipped.
                        if (isErrorId) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        alert("Error Message", object_id.getString("error"));


                                        // FADE OUT BLOCKER
                                        Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                        executorService.submit(() -> {
                                            sleep(500);
                                            runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                        });

                                    } catch (Exception e) {
                                    }

                                }
                            });
                            return;
                        }

                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tSubmit.setText("Uploading Front of License...");
                            }
                        });

                        // The license path makes two uploads, front and back. Both must succeed
                        // before the bank step runs.
                        byte[] imageBytesFront = MonarchPayKycP4Fragment.getFrontImageBytes();
                        response = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, imageBytesFront, session);
                        object_id = new JSONObject(response);
                        boolean isErrorId = object_id.has("error");
                        Log.e("", "::_ NEW USER isErrorId " + isErrorId);
                        if (isErrorId) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        alert("Error Message", object_id.getString("error"));


                                        // FADE OUT BLOCKER
                                        Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                        executorService.submit(() -> {
                                            sleep(500);
                                            runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                        });

                                    } catch (Exception e) {
                                    }

                                }
                            });
                            return;
                        }

                        // UPLOAD BACK OF DOCS
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tSubmit.setText("Uploading Back of License...");
                            }
                        });
                        // The back image's response is checked for an error but not stored. Only
                        // the front response reaches object_wyre.
                        byte[] imageBytesBack = MonarchPayKycP4Fragment.getBackImageBytes();
                        response = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, imageBytesBack, session);
                        final JSONObject _object_id = new JSONObject(response);

                        boolean isErrorIdt = _object_id.has("error");
                        Log.e("", "::_ id_object isError  " + isErrorIdt);
                        if (isErrorIdt) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        alert("Error Message", _object_id.getString("error"));


                                        // FADE OUT BLOCKER
                                        Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                        executorService.submit(() -> {
                                            sleep(500);
                                            runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                        });

                                    } catch (Exception e) {
                                    }

                                }
                            });
                            return;
                        }

                    }


                    // SUBMIT BANK DETAILS
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tSubmit.setText("Uploading Bank Details...");
                        }
                    });

                    // object_wyre now holds the ID upload response, either the passport response
                    // or the license front response, replacing the KYC reply.
                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_wyre", object_id.toString());

                    // PASSPORT UPLOADS USE A SHORTER TIMEOUT HERE
                    int paymentTimeout = passportSelected ? 30000 : 90000;
                    // The value picked above sets only the two timeouts of the bank request: 30000
                    // after a passport upload, 90000 after the two license uploads.
                    JSONObject paramsBank = new JSONObject();
                    // The token comes from MonarchPayKycP5Fragment.getSession(), so the P5 page
                    // must have produced it before submit.
                    paramsBank.put("publicToken", MonarchPayKycP5Fragment.getSession());
                    response = Http.requestWithToken("POST", Sendwyre.paymentURL, paymentTimeout, paymentTimeout, true, true, paramsBank.toString(), session);
                    // This response is only saved under object_payment. The method goes on to the
                    // login whatever it contains.
                    final JSONObject object_payment = new JSONObject(response);

                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_payment", object_payment.toString());






                    // WAIT BEFORE LOGGING IN AGAIN
                    sleep(3500);



                    // LOGIN TO SEND WYRE AND OBTAIN SESSION
                    JSONObject paramsLogin = new JSONObject();
                    // After a 3500 ms pause, logs in again with the same email and password. The
                    // login response supplies session_id, user and wyre, which are saved below.
                    paramsLogin.put("email", email);
                    paramsLogin.put("password", password);
                    response = Http.request("POST", Sendwyre.loginURL, 90000, 90000, true, true, paramsLogin.toString());
                    final JSONObject object_login = new JSONObject(response);



                    // The login session replaces the registration session in object_user.
                    String session_id = object_login.getString("session_id");

                    JSONArray jsonArray = new JSONArray();
                    String payment_methods = "";
                    // Only the first payment method is kept, as its JSON text. A missing key or an
                    // empty array leaves "". getJSONObject("user") throws if "user" is absent.
                    if (object_login.getJSONObject("user").has("payment_methods")) {
                        jsonArray = object_login.getJSONObject("user").getJSONArray("payment_methods");
                        payment_methods = jsonArray.length() == 0 ? "" : jsonArray.get(0).toString();
                    }

                    JSONObject objectUser = new JSONObject();
                    objectUser.put("session", session_id);
                    objectUser.put("fName", fName);
                    objectUser.put("lName", lName);
                    objectUser.put("email", email);
                    objectUser.put("password", password);
                    objectUser.put("payment_methods", payment_methods);

                    // object_user holds the login session, the names, email, password and at most
                    // one payment method.
                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_user", objectUser.toString());
                    // object_wyre is replaced a last time with the login's "wyre" object. If that
                    // value is missing or not an object, this throws and the user sees the generic
                    // error after every request has already succeeded.
                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_wyre", object_login.getJSONObject("wyre").toString());




                    // Opens the finish screen and leaves the blocker visible. This screen closes
                    // itself in onResume once the finish screen sets its flag.
                    startActivity(new Intent(MonarchPayKycP6ConfirmActivity.this, MonarchPayKycP7FinishActivity.class));


                } else {


                    // The login path runs only when the error text contains "email already
                    // exists". With any other error text, this method does nothing further.
                    if (userObject.getString("error").contains("email already exists")) {


                        // LOGIN TO SEND WYRE AND OBTAIN SESSION
                        JSONObject paramsLogin = new JSONObject();
                        paramsLogin.put("email", email);
                        paramsLogin.put("password", password);
                        response = Http.request("POST", Sendwyre.loginURL, 90000, 90000, true, true, paramsLogin.toString());
                        final JSONObject object_login = new JSONObject(response);
                        boolean value = object_login.has("error");
                        // Login failure is shown by the alert in the else branch below.
                        if (!value) {

                            String session_id = object_login.getString("session_id");
                            JSONArray jsonArray = new JSONArray();
                            String payment_methods = "";
                            if (object_login.getJSONObject("user").has("payment_methods")) {
                                jsonArray = object_login.getJSONObject("user").getJSONArray("payment_methods");
                                payment_methods = jsonArray.length() == 0 ? "" : jsonArray.get(0).toString();
                            }



                            JSONObject objectUser = new JSONObject();
                            objectUser.put("session", session_id);
                            objectUser.put("fName", fName);
                            objectUser.put("lName", lName);
                            objectUser.put("email", email);
                            objectUser.put("password", password);
                            objectUser.put("payment_methods", payment_methods);

                            // object_user is saved from this first login before any KYC step. If a
                            // later step fails, the stored session stays from this login.
                            Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_user", objectUser.toString());



                            // HAS WYRE ACCOUNT
                            if (object_login.has("wyre")) {

                                // On Android, org.json's getString returns "null" for a JSON null
                                // value, so this comparison catches both JSON null and the literal
                                // text "null". An object value yields its JSON text and passes.
                                if (!object_login.getString("wyre").equalsIgnoreCase("null")) {


                                    // REGISTER FOR WYRE KYC
                                    String session = session_id;




                                    // Repeats the new-user steps, but with the login session in
                                    // place of a registration session.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tSubmit.setText("Submitting KYC...");
                                        }
                                    });



                                    // USER KYC OBJECT
                                    JSONObject paramsAddress = new JSONObject();
                                    paramsAddress.put("street1", MonarchPayKycP2Fragment.getAddress());
                                    paramsAddress.put("street2", MonarchPayKycP2Fragment.getSuite());
                                    paramsAddress.put("city", MonarchPayKycP2Fragment.getCity());
                                    paramsAddress.put("state", MonarchPayKycP2Fragment.getState());
                                    paramsAddress.put("postalCode", MonarchPayKycP2Fragment.getZip());
                                    paramsAddress.put("country", "US");

                                    JSONObject paramsKyc = new JSONObject();
                                    paramsKyc.put("name", MonarchPayKycP1Fragment.getFName() + " " + MonarchPayKycP1Fragment.getLName());
                                    paramsKyc.put("email", MonarchPayKycP1Fragment.getEmail());
                                    paramsKyc.put("phone", "+1 " + MonarchPayKycP1Fragment.getPhone());
                                    paramsKyc.put("address", paramsAddress);
                                    paramsKyc.put("DOB", MonarchPayKycP3Fragment.getDoB());
                                    paramsKyc.put("SSN", MonarchPayKycP3Fragment.getSSN());


                                    // This path waits up to 90000 for the KYC call, where the
                                    // new-user path waits 30000.
                                    response = Http.requestWithToken("POST", Sendwyre.kycURL, 90000, 90000, true, true, paramsKyc.toString(), session_id);
                                    final JSONObject object_kyc = new JSONObject(response);
                                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_wyre", object_kyc.toString());


                                    boolean isError = object_kyc.has("error");
                                    if (isError) {


                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {

                                                    alert("Error Message", object_kyc.getString("error"));


                                                    // FADE OUT BLOCKER
                                                    Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                                    executorService.submit(() -> {
                                                        sleep(500);
                                                        runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                                    });
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        // Returning here keeps object_user from the first login
                                        // and leaves the "wyre" account as the server had it.
                                        return;
                                    }


                                    // UPLOAD FRONT OF DOCS
                                    boolean passportSelected = MonarchPayKycP4Fragment.isPassportSelected();
                                    // Same pattern as the new-user path: final so the error
                                    // runnables can capture it, and on the license path it holds
                                    // only the front response.
                                    final JSONObject object_id;
                                    if (passportSelected) {


                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tSubmit.setText("Uploading Passport...");
                                            }
                                        });



                                        byte[] imageBytes = MonarchPayKycP4Fragment.getPassportImageBytes();
                                        // The passport upload here has 15000 timeouts, shorter
                                        // than the 90000 used for license images on either path.
                                        response = Http.request("POST", Sendwyre.govIdURL, 15000, 15000, true, true, imageBytes, session);
                                        object_id = new JSONObject(response);
                                        if (object_id.has("error")) {


                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {

                                                        alert("Error Message", object_id.getString("error"));


                                                        // FADE OUT BLOCKER
                                                        Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                                        executorService.submit(() -> {
                                                            sleep(500);
                                                            runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                                        });
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            return;
                                        }

                                    } else {

                                        // UPLOAD FRONT OF DOCS
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tSubmit.setText("Uploading Front of License...");
                                            }
                                        });
                                        byte[] imageBytesFront = MonarchPayKycP4Fragment.getFrontImageBytes();
                                        response = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, imageBytesFront, session);
                                        object_id = new JSONObject(response);
                                        // A failed front image stops the run before the back image
                                        // is read or sent.
                                        if (object_id.has("error")) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {

                                                        alert("Error Message", object_id.getString("error"));


                                                        // FADE OUT BLOCKER
                                                        Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                                        executorService.submit(() -> {
                                                            sleep(500);
                                                            runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                                        });
                                                    } catch (Exception e) {
                                                    }

                                                }
                                            });
                                            return;
                                        }

                                        // UPLOAD BACK OF DOCS
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tSubmit.setText("Uploading Back of License...");
                                            }
                                        });
                                        byte[] imageBytesBack = MonarchPayKycP4Fragment.getBackImageBytes();
                                        response = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, imageBytesBack, session);
                                        final JSONObject _object_id = new JSONObject(response);
                                        // The back response is only checked for an error and then
                                        // discarded.
                                        if (_object_id.has("error")) {


                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {

                                                        alert("Error Message", _object_id.getString("error"));


                                                        // FADE OUT BLOCKER
                                                        Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                                        executorService.submit(() -> {
                                                            sleep(500);
                                                            runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                                        });
                                                    } catch (Exception e) {
                                                    }

                                                }
                                            });
                                            return;
                                        }
                                    }




                                    // SUBMIT BANK DETAILS
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tSubmit.setText("Uploading Bank Details...");
                                        }
                                    });

                                    // object_wyre holds the ID upload response until the final
                                    // login overwrites it.
                                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_wyre", object_id.toString());

                                    JSONObject paramsBank = new JSONObject();
                                    paramsBank.put("publicToken", MonarchPayKycP5Fragment.getSession());
                                    // Unlike the new-user path, this bank request always uses
                                    // 30000, whichever document was uploaded.
                                    response = Http.requestWithToken("POST", Sendwyre.paymentURL, 30000, 30000, true, true, paramsBank.toString(), session);
                                    final JSONObject object_payment = new JSONObject(response);
                                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_payment", object_payment.toString());



                                    // WAIT BEFORE LOGGING IN AGAIN
                                    sleep(3500);



                                    // REFRESH SESSION AFTER KYC
                                    paramsLogin = new JSONObject();
                                    // Reuses the paramsLogin variable from the first login. The
                                    // credentials are the same, so this second login only
                                    // refreshes the session and the stored data.
                                    paramsLogin.put("email", email);
                                    paramsLogin.put("password", password);
                                    response = Http.request("POST", Sendwyre.loginURL, 90000, 90000, true, true, paramsLogin.toString());
                                    final JSONObject object_login_two = new JSONObject(response);



                                    // Missing "session_id", "user" or "wyre" makes a getter throw,
                                    // which routes to the generic error.
                                    String session_id_two = object_login_two.getString("session_id");
                                    JSONArray jsonArray_two = new JSONArray();
                                    String payment_methods_two = "";
                                    if (object_login_two.getJSONObject("user").has("payment_methods")) {
                                        jsonArray_two = object_login_two.getJSONObject("user").getJSONArray("payment_methods");

                                        // An empty methods array gives "". Otherwise the first
                                        // entry is kept, as with the first login.
                                        payment_methods_two = jsonArray_two.length() == 0 ? "" : jsonArray_two.get(0).toString();
                                    }



                                    JSONObject objectUser_two = new JSONObject();
                                    objectUser_two.put("session", session_id_two);
                                    objectUser_two.put("fName", fName);
                                    objectUser_two.put("lName", lName);
                                    objectUser_two.put("email", email);
                                    objectUser_two.put("password", password);
                                    objectUser_two.put("payment_methods", payment_methods_two);

                                    // Overwrites the object_user saved after the first login with
                                    // the refreshed session.
                                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_user", objectUser_two.toString());
                                    Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_wyre", object_login_two.getJSONObject("wyre").toString());


                                    startActivity(new Intent(MonarchPayKycP6ConfirmActivity.this, MonarchPayKycP7FinishActivity.class));
                                    // The return keeps the null-"wyre" steps below from also
                                    // running.
                                    return;
                                }


                                // WYRE IS NULL - SUBMIT KYC ONLY
                                String session = session_id;
                                // When "wyre" is null, only the KYC data is posted: no ID images
                                // and no bank token are sent before the finish screen opens.
                                JSONObject paramsAddress = new JSONObject();
                                paramsAddress.put("street1", MonarchPayKycP2Fragment.getAddress());
                                paramsAddress.put("street2", MonarchPayKycP2Fragment.getSuite());
                                paramsAddress.put("city", MonarchPayKycP2Fragment.getCity());
                                paramsAddress.put("state", MonarchPayKycP2Fragment.getState());
                                paramsAddress.put("postalCode", MonarchPayKycP2Fragment.getZip());
                                paramsAddress.put("country", "US");

                                JSONObject paramsKyc = new JSONObject();
                                paramsKyc.put("name", MonarchPayKycP1Fragment.getFName() + " " + MonarchPayKycP1Fragment.getLName());
                                paramsKyc.put("email", MonarchPayKycP1Fragment.getEmail());
                                paramsKyc.put("phone", "+1 " + MonarchPayKycP1Fragment.getPhone());
                                paramsKyc.put("address", paramsAddress);
                                paramsKyc.put("DOB", MonarchPayKycP3Fragment.getDoB());
                                paramsKyc.put("SSN", MonarchPayKycP3Fragment.getSSN());


                                // Uses the first login's session, with 30000 timeouts.
                                response = Http.requestWithToken("POST", Sendwyre.kycURL, 30000, 30000, true, true, paramsKyc.toString(), session);
                                final JSONObject object_kyc = new JSONObject(response);
                                Prefs.set(MonarchPayKycP6ConfirmActivity.this, "object_wyre", object_kyc.toString());
                                if (object_kyc.has("error")) {
                                    // Unlike the other branches, this error goes through
                                    // alertAndUnblock. The result is the same alert and fade out.
                                    alertAndUnblock(object_kyc.getString("error"));
                                    return;
                                }
                                // object_wyre keeps this KYC reply, because no later login
                                // overwrites it on this path.
                                startActivity(new Intent(MonarchPayKycP6ConfirmActivity.this, MonarchPayKycP7FinishActivity.class));
                            }


                        } else {



                            // Shows the login error. The same credentials will fail the same way
                            // until the user edits the contact page.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        alert("Error Message", object_login.getString("error"));


                                        // FADE OUT BLOCKER
                                        Anim.fade(vBlocker, 0.85f, 0.0f, 300, 0);
                                        executorService.submit(() -> {
                                            sleep(500);
                                            runOnUiThread(() -> vBlocker.setVisibility(View.GONE));
                                        });

                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }

                    }

                }


            } catch (Exception e) {
                // Catches network, JSON parse and missing-key failures from every step.
                // alertAndUnblock posts to the UI thread, so it is usable from this pool thread.
                Log.e("", "::_ runnableSubmit kyc_object exception " + e);
                alertAndUnblock("Something went wrong. Please try again.");
            }

        }
    };


    @Override
    public void onBackPressed() {

        // While the blocker is shown, both the system back button and iBack are ignored, so the
        // screen can't be left during a submit.
        if (vBlocker.getVisibility() == View.VISIBLE)
            return;

        super.onBackPressed();
    }


    /**
     * Handles the confirmation dialog built in onClickListener. Only the positive button starts
     * work.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {


                case DialogInterface.BUTTON_POSITIVE:


                    // Alpha is zeroed before the view is made visible, so the blocker does not
                    // flash at full opacity before the fade starts.
                    vBlocker.setAlpha(0.0f);
                    vBlocker.setVisibility(View.VISIBLE);

                    // FADE IN BLOCKER, THEN START
                    Anim.fade(vBlocker, 0.0f, 0.85f, 300, 0);
                    // The 500 ms sleep lets the 300 ms fade in finish before runnableSubmit is
                    // queued. The submit is queued as its own task, so the delay task's thread is
                    // freed.
                    executorService.submit(() -> {
                        sleep(500);
                        executorService.submit(runnableSubmit);
                    });

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // The negative button changes nothing; the blocker stays hidden.
                    break;

            }
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {


                case R.id.bSubmit:


                    // The dialog is sized to 90% of screenWidth() after show(), for example 1080
                    // gives 972, with height wrapping its content. This is set after show()
                    // because the dialog's window takes its layout when shown.
                    alertBuilder().setTitle("Submit Data")
                            .setMessage("By clicking yes you are now registering with Monarch Wallet Pay.")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;


                case R.id.iBack:
                    // Goes through onBackPressed so the blocker check applies to this button as
                    // well.
                    onBackPressed();
                    break;


                case R.id.vContactEdit:
                    // The pager activity exposes its ViewPager statically. Page 0 is used for the
                    // contact section, and finishing this screen shows the pager at that page.
                    MonarchPayKycPagerActivity.viewPager.setCurrentItem(0);
                    finish();
                    break;


                case R.id.vAddressEdit:
                    // Page 1 is used for the address section. This screen is rebuilt with fresh
                    // values from setupLayout when the user returns to it.
                    MonarchPayKycPagerActivity.viewPager.setCurrentItem(1);
                    finish();
                    break;
            }
        }

    };

}
