/*
 * Shows a four-step identity review screen (contact, address, photo, bank) and lets the user
 * reopen any step. JSON stored in Prefs is the shared state: init() reads "object_kyc", or
 * "object_user" before any review data exists, into fields. setupLayout() fills the text views,
 * and setupContact/Address/Photo/Bank() colour each row from the section flags. A pull-to-refresh
 * downloads the latest review record and caches it as "object_wyre"; setupUserData() then turns
 * its per-field statuses into flags, writes a rebuilt "object_kyc", and reruns init() and the
 * renderers on the UI thread. Each step unlocks only after the one before it, and tapping a row
 * either opens that step's form or shows a status alert.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.util.classes.Http;
import com.util.classes.Internet;
import com.util.classes.Prefs;
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The helpers portraitMode(), alert(), alertBuilder() and screenWidth() called below are not
 * declared in this class, so they come from the ActivityX base.
 */
public class MonarchPayKycReviewActivity extends ActivityX {

    /**
     * session and password are copied from stored contact data and written back into the rebuilt
     * contact object by setupUserData(), so a refresh keeps them.
     */
    private String session, email;
    /**
     * Display values read by init(). In the no-contact branch, phone, dob and ssn default to the
     * placeholder words 'Mobile Phone', 'DoB' and 'SSN', which setupLayout() and the contact row's
     * click handler test for.
     */
    private String ssn, dob, city, state, address, suite, image, bank, phone, fName, lName;
    private ImageView iBack, iContact, iAddress, iPhoto, iBank;
    private View vBlocker, vContact, vContactCircle, vContactEdit, vAddress, vAddressCircle, vAddressEdit, vPhoto, vPhotoCircle, vPhotoEdit, vBank, vBankCircle, vBankEdit;
    private TextView tTitle, tFName, tLName, tEmail, tPhone, tDoB, tSSN, tAddress, tSuite, tCity, tState, tZip, tPhoto, tBank, tContactApproved, tAddressApproved, tPhotoApproved, tBankApproved;
    private Activity activity;
    /**
     * Section presence flags. Each is true when the stored object has the matching key ("contact",
     * "address", "photo", "bank"). Together they decide which rows are unlocked and whether stored
     * values or placeholder labels are shown.
     */
    private boolean isContact = false;
    private boolean isAddress = false;
    private boolean isPhoto = false;
    private boolean isBank = false;
    /**
     * Per-field review flags. They are set in setupUserData() and never cleared at the start of
     * it, so a flag set by an earlier refresh stays set until a later response for that field
     * changes it.
     */
    boolean isPhoneApproved = false, isPhonePending = false, isPhoneOpen = false, isPhoneNote = false;
    boolean isEmailApproved = false, isEmailPending = false, isEmailOpen = false, isEmailNote = false;
    boolean isNameApproved = false, isNamePending = false, isNameOpen = false, isNameNote = false;
    boolean isSSNApproved = false, isSSNPending = false, isSSNOpen = false, isSSNNote = false;
    boolean isDoBApproved = false, isDoBPending = false, isDoBOpen = false, isDoBNote = false;
    /**
     * Contact section state is derived from the five contact field flags in setupUserData(). All
     * four of these flags are reset to false before that derivation, unlike the field flags.
     */
    private boolean isContactApproved = false, isContactPending = false, isContactOpen = false, isContactNote = false;
    /**
     * Address, photo and bank states each come straight from one profile field, so they keep the
     * same sticky behaviour as the field flags. The renderers test them in the order note,
     * pending, approved, open.
     */
    private boolean isAddressApproved = false, isAddressPending = false, isAddressOpen = false, isAddressNote = false;
    private boolean isPhotoApproved = false, isPhotoPending = false, isPhotoOpen = false, isPhotoNote = false;
    private boolean isBankApproved = false, isBankPending = false, isBankOpen = false, isBankNote = false;
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    /**
     * Connectivity helper, created in setupInternet() and released in onDestroy().
     */
    private Internet internet;
    /**
     * Both start as empty strings, so the rebuilt contact object and the zip text view still get a
     * value when init() read no contact or address data.
     */
    private String password = "";
    private String zip = "";
    /**
     * Assigned in setupPullToRefresh(). The UI runnable in setupUserData() stops its spinner, so
     * setupPullToRefresh() must have run before any record is applied.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_kyc_review);
        portraitMode();
        // init() must run before setupLayout() because the layout copies the fields that init()
        // reads. setupInternet() must come before setupPullToRefresh(), whose handler calls
        // internet.getNetworkClass().
        init();
        setupInternet();
        setupLayout();
        // At this point every per-field review flag is still false, so the rows render only from
        // the presence flags; onResume() follows with the cached review record.
        setupContact();
        setupAddress();
        setupPhoto();
        setupBank();
        setupPullToRefresh();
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
        // Reloads the stored data on every return to this screen, then reapplies the cached review
        // record kept under "object_wyre".
        try {
            init();
            setupLayout();
            // If the cached record can't be parsed, the constructor throws and the empty catch
            // swallows it. The setupPullToRefresh() call below is then skipped, and the listener
            // set in onCreate stays in place.
            JSONObject object = new JSONObject(Prefs.get(this, "object_wyre"));
            // Called on the main thread here, so the runOnUiThread block inside setupUserData()
            // runs immediately instead of being posted.
            setupUserData(object);
            setupPullToRefresh();
        } catch (Exception ignored) {
        }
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
        // Detaches the listener and unregisters the helper that setupInternet() registered.
        // Clearing the field keeps a second pass from repeating this.
        if (internet != null) {
            internet.removeListener(internetListener);
            internet.unregister(this, internet);
            internet = null;
        }
    }

    /**
     * Refreshes the display fields and presence flags from Prefs. "object_kyc" takes priority;
     * otherwise "object_user" is read, where contact values sit at top level instead of inside a
     * one-element array. Missing keys or bad JSON throw into the catch, which logs and leaves
     * every field not yet assigned at its previous value.
     */
    private void init() {
        try {
            activity = this;
            JSONObject object;
            if (Prefs.get(activity, "object_kyc") == null) {
                object = new JSONObject(Prefs.get(activity, "object_user"));
            } else {
                object = new JSONObject(Prefs.get(activity, "object_kyc"));
            }
            // In the "contact" branch every key is read with getString, so each one is required.
            // For example, an entry lacking "password" throws after phone, dob and ssn were
            // already set, and isAddress, isPhoto and isBank keep their old values.
            isContact = object.has("contact");
            if (isContact) {
                session = object.getJSONArray("contact").getJSONObject(0).getString("session");
                fName = object.getJSONArray("contact").getJSONObject(0).getString("fName");
                lName = object.getJSONArray("contact").getJSONObject(0).getString("lName");
                email = object.getJSONArray("contact").getJSONObject(0).getString("email");
                phone = object.getJSONArray("contact").getJSONObject(0).getString("phone");
                dob = object.getJSONArray("contact").getJSONObject(0).getString("dob");
                ssn = object.getJSONArray("contact").getJSONObject(0).getString("ssn");
                password = object.getJSONArray("contact").getJSONObject(0).getString("password");
            } else {
                // Fallbacks: session, names, email and password become empty. phone, dob and ssn
                // instead become placeholder words that mark them as never entered.
                session = object.has("session") ? object.getString("session") : "";
                fName = object.has("fName") ? object.getString("fName") : "";
                lName = object.has("lName") ? object.getString("lName") : "";
                email = object.has("email") ? object.getString("email") : "";
                phone = object.has("phone") ? object.getString("phone") : "Mobile Phone";
                dob = object.has("dob") ? object.getString("dob") : "DoB";
                ssn = object.has("ssn") ? object.getString("ssn") : "SSN";
                password = object.has("password") ? object.getString("password") : "";
            }
            // Only the first element of each section array is read.
            isAddress = object.has("address");
            if (isAddress) {
                address = object.getJSONArray("address").getJSONObject(0).getString("address");
                suite = object.getJSONArray("address").getJSONObject(0).getString("suite");
                city = object.getJSONArray("address").getJSONObject(0).getString("city");
                state = object.getJSONArray("address").getJSONObject(0).getString("state");
                zip = object.getJSONArray("address").getJSONObject(0).getString("zip");
            }
            // Photo and bank only need to be present as keys; their array contents are not read.
            isPhoto = object.has("photo");
            isBank = object.has("bank");
        } catch (Exception e) {
            Log.e("", "::_ MonarchPayReviewActivity | init exception " + e.toString());
        }
    }

    /**
     * Creates the connectivity helper, attaches the listener and registers the helper against this
     * activity; onDestroy() undoes the listener and the registration.
     */
    private void setupInternet() {
        internet = new Internet(this);
        internet.addListener(internetListener);
        internet.register(this, internet);
    }

    /**
     * Both callbacks do nothing, so connectivity changes leave the screen as it is. The refresh
     * handler checks the network class itself at the moment of the pull.
     */
    Internet.InternetListener internetListener = new Internet.InternetListener() {
        @Override
        public void offline(String type) {
        }

        @Override
        public void online(String type) {
        }
    };

    /**
     * Looks up every view again and fills the text from the current fields; it is called after
     * each init() so the screen follows the stored data. Sections without data show placeholder
     * labels in the pale red #ffcdcd instead of white.
     */
    private void setupLayout() {
        try {
            iBack = findViewById(R.id.iBack);
            iBack.setOnClickListener(onClickListener);
            iContact = findViewById(R.id.iContact);
            iAddress = findViewById(R.id.iAddress);
            iPhoto = findViewById(R.id.iPhoto);
            iBank = findViewById(R.id.iBank);
            tTitle = findViewById(R.id.tTitle);
            tFName = findViewById(R.id.tFName);
            tFName.setText(fName);
            tLName = findViewById(R.id.tLName);
            tLName.setText(lName);
            tEmail = findViewById(R.id.tEmail);
            tEmail.setText(email);
            tPhone = findViewById(R.id.tPhone);
            tPhone.setText(phone);
            // Phone, DoB and SSN are coloured by isContact alone. Their text comes from the
            // fields, which may hold placeholders or, after a rebuild, empty strings.
            tPhone.setTextColor(isContact ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tDoB = findViewById(R.id.tDoB);
            tDoB.setText(dob);
            tDoB.setTextColor(isContact ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tSSN = findViewById(R.id.tSSN);
            // The SSN value itself is never displayed. Any value other than the placeholder 'SSN'
            // becomes a fixed mask, so an empty string from a rebuilt contact object also shows
            // the mask.
            tSSN.setText(ssn.equalsIgnoreCase("SSN") ? "SSN" : "***-**-****");
            tSSN.setTextColor(isContact ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tAddress = findViewById(R.id.tAddress);
            tAddress.setText(isAddress ? address : "Street Address");
            tAddress.setTextColor(isAddress ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tSuite = findViewById(R.id.tSuite);
            tSuite.setText(isAddress ? suite : "Suite / Apt");
            tSuite.setTextColor(isAddress ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tCity = findViewById(R.id.tCity);
            tCity.setText(isAddress ? city : "City");
            tCity.setTextColor(isAddress ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tState = findViewById(R.id.tState);
            tState.setText(isAddress ? state : "State");
            tState.setTextColor(isAddress ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tZip = findViewById(R.id.tZip);
            tZip.setText(isAddress ? zip : "Zip");
            tZip.setTextColor(isAddress ? Color.WHITE : Color.parseColor("#ffcdcd"));
            tPhoto = findViewById(R.id.tPhoto);
            tBank = findViewById(R.id.tBank);

            tContactApproved = findViewById(R.id.tContactApproved);
            tAddressApproved = findViewById(R.id.tAddressApproved);
            tPhotoApproved = findViewById(R.id.tPhotoApproved);
            tBankApproved = findViewById(R.id.tBankApproved);

            vContact = findViewById(R.id.vContact);
            vContactCircle = findViewById(R.id.vContactCircle);
            vContactEdit = findViewById(R.id.vContactEdit);
            // The four edit views and the back icon share one click listener that branches on view
            // id.
            vContactEdit.setOnClickListener(onClickListener);
            vAddress = findViewById(R.id.vAddress);
            vAddressCircle = findViewById(R.id.vAddressCircle);
            vAddressEdit = findViewById(R.id.vAddressEdit);
            vAddressEdit.setOnClickListener(onClickListener);
            vPhoto = findViewById(R.id.vPhoto);
            vPhotoCircle = findViewById(R.id.vPhotoCircle);
            vPhotoEdit = findViewById(R.id.vPhotoEdit);
            vPhotoEdit.setOnClickListener(onClickListener);
            vBank = findViewById(R.id.vBank);
            vBankCircle = findViewById(R.id.vBankCircle);
            vBankEdit = findViewById(R.id.vBankEdit);
            vBankEdit.setOnClickListener(onClickListener);
            vBlocker = findViewById(R.id.vBlocker);
        } catch (Exception e) {
            Log.e("", "::_ MonarchPayReviewActivity | exception " + e.toString());
        }
    }

    /**
     * Colours the contact row. With contact and address both present, the review state decides,
     * checked as note (red alert), pending (gold), approved (green, edit hidden, approved label
     * shown), then open (grey pen). If none of the four is set, the row keeps whatever it showed
     * before.
     */
    private void setupContact() {
        if (isContact && isAddress) {
            if (isContactNote) {
                iContact.setImageResource(R.drawable.alert_icon_white);
                vContact.setAlpha(1);
                vContact.setBackgroundResource(R.drawable.rectangle_black_rounded_red_stroke);
                vContactEdit.setEnabled(true);
                vContactCircle.setBackgroundResource(R.drawable.shape_circle_f8253f);
            } else if (isContactPending) {
                iContact.setImageResource(R.drawable.pending_icon_white);
                vContact.setBackgroundResource(R.drawable.rectangle_black_rounded_gold_stroke);
                vContactCircle.setBackgroundResource(R.drawable.shape_circle_e0aa26);
            } else if (isContactApproved) {
                iContact.setImageResource(R.drawable.checkmark_white);
                vContact.setAlpha(1);
                vContact.setBackgroundResource(R.drawable.rectangle_black_rounded_green_stroke);
                vContactEdit.setEnabled(true);
                vContactCircle.setBackgroundResource(R.drawable.shape_circle_4b9400);
                tContactApproved.setVisibility(View.VISIBLE);
                vContactEdit.setVisibility(View.GONE);
            } else if (isContactOpen) {
                iContact.setImageResource(R.drawable.edit_pen_icon);
                vContact.setBackgroundResource(R.drawable.rectangle_black_rounded);
                vContact.setAlpha(1);
                vContactEdit.setEnabled(true);
                vContactCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
            }
        } else if (isContact && !isAddress) {
            iContact.setImageResource(R.drawable.checkmark_white);
            vContact.setAlpha(1);
            vContact.setBackgroundResource(R.drawable.rectangle_black_rounded_green_stroke);
            vContactEdit.setEnabled(true);
            vContactCircle.setBackgroundResource(R.drawable.shape_circle_4b9400);
        } else {
            iContact.setImageResource(R.drawable.edit_pen_icon);
            vContact.setBackgroundResource(R.drawable.rectangle_black_rounded);
            vContact.setAlpha(1);
            vContactEdit.setEnabled(true);
            vContactCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
        }
    }

    /**
     * Address row. When contact is done and address is the next step, the row is enabled and fades
     * in over 500 ms after a 300 ms delay. With an address present, it shows the review state and
     * the title becomes the refresh hint. Otherwise it is dimmed to 25% and its edit view is
     * disabled.
     */
    private void setupAddress() {
        if (!isAddress && isContact) {
            iAddress.setImageResource(R.drawable.edit_pen_icon);
            vAddress.animate().alpha(1).setDuration(500).setStartDelay(300).start();
            vAddress.setBackgroundResource(R.drawable.rectangle_black_rounded);
            vAddressEdit.setEnabled(true);
            vAddressCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
        } else if (isAddress) {
            tTitle.setText("Pull to refresh kyc information.");
            // An empty suite hides its text view.
            if (suite.isEmpty()) {
                tSuite.setVisibility(View.GONE);
            }
            if (isAddressNote) {
                iAddress.setImageResource(R.drawable.alert_icon_white);
                vAddress.setAlpha(1);
                vAddress.setBackgroundResource(R.drawable.rectangle_black_rounded_red_stroke);
                vAddressEdit.setEnabled(true);
                vAddressCircle.setBackgroundResource(R.drawable.shape_circle_f8253f);
            } else if (isAddressPending) {
                iAddress.setImageResource(R.drawable.pending_icon_white);
                vAddress.setAlpha(1);
                vAddress.setBackgroundResource(R.drawable.rectangle_black_rounded_gold_stroke);
                vAddressEdit.setEnabled(true);
                vAddressCircle.setBackgroundResource(R.drawable.shape_circle_e0aa26);
            } else if (isAddressApproved) {
                iAddress.setImageResource(R.drawable.checkmark_white);
                vAddress.setAlpha(1);
                vAddress.setBackgroundResource(R.drawable.rectangle_black_rounded_green_stroke);
                vAddressEdit.setEnabled(true);
                vAddressCircle.setBackgroundResource(R.drawable.shape_circle_4b9400);
                tAddressApproved.setVisibility(View.VISIBLE);
                vAddressEdit.setVisibility(View.GONE);
            } else if (isAddressOpen) {
                iAddress.setImageResource(R.drawable.edit_pen_icon);
                vAddress.setBackgroundResource(R.drawable.rectangle_black_rounded);
                vAddress.setAlpha(1);
                vAddressEdit.setEnabled(true);
                vAddressCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
            }
        } else {
            iAddress.setImageResource(R.drawable.edit_pen_icon);
            vAddress.setBackgroundResource(R.drawable.rectangle_black_rounded);
            vAddress.setAlpha(.25f);
            vAddressEdit.setEnabled(false);
            vAddressCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
        }
    }

    /**
     * Same gating one step later: the photo row unlocks once an address exists. The caption is
     * reset to 'Image Selected' on each call, so an earlier error message doesn't linger, and it
     * is visible only in the note, pending and approved states.
     */
    private void setupPhoto() {
        tPhoto.setText("Image Selected");
        // Address done but no photo yet: the photo row fades in as the next step with its caption
        // hidden.
        if (!isPhoto && isAddress) {
            iPhoto.setImageResource(R.drawable.edit_pen_icon);
            tPhoto.setVisibility(View.INVISIBLE);
            vPhoto.animate().alpha(1).setDuration(500).setStartDelay(300).start();
            vPhoto.setBackgroundResource(R.drawable.rectangle_black_rounded);
            vPhotoEdit.setEnabled(true);
            vPhotoCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
        } else if (isPhoto) {
            if (isPhotoNote) {
                // The error text replaces the caption only in the note state; the next call resets
                // it.
                tPhoto.setText("Error, please upload your photos.");
                iPhoto.setImageResource(R.drawable.alert_icon_white);
                tPhoto.setVisibility(View.VISIBLE);
                vPhoto.setAlpha(1);
                vPhoto.setBackgroundResource(R.drawable.rectangle_black_rounded_red_stroke);
                vPhotoEdit.setEnabled(true);
                vPhotoCircle.setBackgroundResource(R.drawable.shape_circle_f8253f);
            } else if (isPhotoPending) {
                iPhoto.setImageResource(R.drawable.pending_icon_white);
                tPhoto.setVisibility(View.VISIBLE);
                vPhoto.setAlpha(1);
                vPhoto.setBackgroundResource(R.drawable.rectangle_black_rounded_gold_stroke);
                vPhotoEdit.setEnabled(true);
                vPhotoCircle.setBackgroundResource(R.drawable.shape_circle_e0aa26);
            } else if (isPhotoApproved) {
                iPhoto.setImageResource(R.drawable.checkmark_white);
                tPhoto.setVisibility(View.VISIBLE);
                vPhoto.setAlpha(1);
                vPhoto.setBackgroundResource(R.drawable.rectangle_black_rounded_green_stroke);
                vPhotoEdit.setEnabled(true);
                vPhotoCircle.setBackgroundResource(R.drawable.shape_circle_4b9400);
                tPhotoApproved.setVisibility(View.VISIBLE);
                vPhotoEdit.setVisibility(View.GONE);
            } else if (isPhotoOpen) {
                iPhoto.setImageResource(R.drawable.edit_pen_icon);
                tPhoto.setVisibility(View.INVISIBLE);
                vPhoto.setBackgroundResource(R.drawable.rectangle_black_rounded);
                vPhoto.setAlpha(1);
                vPhotoEdit.setEnabled(true);
                vPhotoCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
            }
        } else {
            iPhoto.setImageResource(R.drawable.edit_pen_icon);
            tPhoto.setVisibility(View.INVISIBLE);
            vPhoto.setBackgroundResource(R.drawable.rectangle_black_rounded);
            vPhoto.setAlpha(.25f);
            vPhotoEdit.setEnabled(false);
            vPhotoCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
        }
    }

    /**
     * The bank row unlocks once a photo exists. Like setupPhoto(), it resets its caption first and
     * shows it only for the note, pending and approved states.
     */
    private void setupBank() {
        tBank.setText("Bank Selected");
        // Photo done but no bank yet: the bank row becomes the next step and fades in.
        if (isPhoto && !isBank) {
            iBank.setImageResource(R.drawable.edit_pen_icon);
            tBank.setVisibility(View.INVISIBLE);
            vBank.animate().alpha(1).setDuration(500).setStartDelay(300).start();
            vBank.setBackgroundResource(R.drawable.rectangle_black_rounded);
            vBankEdit.setEnabled(true);
            vBankCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
        } else if (isBank) {
            if (isBankNote) {
                tBank.setText("Error, please resubmit your bank.");
                iBank.setImageResource(R.drawable.alert_icon_white);
                tBank.setVisibility(View.VISIBLE);
                vBank.setAlpha(1);
                vBank.setBackgroundResource(R.drawable.rectangle_black_rounded_red_stroke);
                vBankEdit.setEnabled(true);
                vBankCircle.setBackgroundResource(R.drawable.shape_circle_f8253f);
            } else if (isBankPending) {
                iBank.setImageResource(R.drawable.pending_icon_white);
                tBank.setVisibility(View.VISIBLE);
                vBank.setAlpha(1);
                vBank.setBackgroundResource(R.drawable.rectangle_black_rounded_gold_stroke);
                vBankEdit.setEnabled(true);
                vBankCircle.setBackgroundResource(R.drawable.shape_circle_e0aa26);
            } else if (isBankApproved) {
                iBank.setImageResource(R.drawable.checkmark_white);
                tBank.setVisibility(View.VISIBLE);
                vBank.setAlpha(1);
                vBank.setBackgroundResource(R.drawable.rectangle_black_rounded_green_stroke);
                vBankEdit.setEnabled(true);
                vBankCircle.setBackgroundResource(R.drawable.shape_circle_4b9400);
                tBankApproved.setVisibility(View.VISIBLE);
                vBankEdit.setVisibility(View.GONE);
            } else if (isBankOpen) {
                iBank.setImageResource(R.drawable.edit_pen_icon);
                tBank.setVisibility(View.INVISIBLE);
                vBank.setBackgroundResource(R.drawable.rectangle_black_rounded);
                vBank.setAlpha(1);
                vBankEdit.setEnabled(true);
                vBankCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
            }
        } else {
            iBank.setImageResource(R.drawable.edit_pen_icon);
            tBank.setVisibility(View.INVISIBLE);
            vBank.setBackgroundResource(R.drawable.rectangle_black_rounded);
            vBank.setAlpha(.25f);
            vBankEdit.setEnabled(false);
            vBankCircle.setBackgroundResource(R.drawable.shape_circle_49434c);
        }
    }

    /**
     * Wires the refresh gesture. The network check runs on the UI thread, while the request and
     * parsing run on AsyncTask's shared executor. Every path ends by stopping the spinner on the
     * UI thread.
     */
    private void setupPullToRefresh() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline: the spinner is stopped at once and no request is made.
                if (!internet.getNetworkClass(activity).equalsIgnoreCase("offline")) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Without a session token, control skips to the final throw, which
                                // only stops the spinner.
                                if (Sendwyre.session(activity) != null) {
                                    String sessionToken = Sendwyre.session(activity);
                                    // A GET with the session token and two timeout arguments of
                                    // 90000. The reply must be a JSON object, or the constructor
                                    // throws into the catch.
                                    String response = Http.request("GET", Sendwyre.loginURL, 90000, 90000, sessionToken);
                                    JSONObject object = new JSONObject(response);
                                    JSONObject data = new JSONObject();
                                    // A reply with an "error" key shows its text in an alert and
                                    // leaves all stored data untouched.
                                    if (object.has("error")) {
                                        final String error = object.getString("error");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    alert("Error", error);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        });
                                        // Throwing after the error alert routes into the catch,
                                        // which posts a second setRefreshing(false) after the one
                                        // queued just above.
                                        throw new Exception();
                                    } else {
                                        JSONObject wyre = object.getJSONObject("wyre");
                                        // Caches the "wyre" object before processing it, so
                                        // onResume() can replay it without a request.
                                        Prefs.set(activity, "object_wyre", wyre.toString());
                                        // Runs on the background thread; setupUserData() does its
                                        // own hand-off to the UI thread for all view changes.
                                        setupUserData(wyre);
                                    }
                                }
                                // always ends in the catch block, which stops the refresh indicator
                                throw new Exception();
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Refresh is allowed only once both contact and address exist, matching the condition
        // under which setupUserData() writes "object_kyc".
        if (isContact && isAddress) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Turns a review record into flags and a rebuilt "object_kyc". The record needs "status" and a
     * "profileFields" array whose entries each carry fieldId, status, value and note. A missing
     * key throws and aborts the whole update, including the UI refresh. Statuses other than OPEN,
     * PENDING and APPROVED leave that field's flags unchanged.
     */
    public void setupUserData(JSONObject data) {
        try {
            // Read first and captured by the UI runnable below; a record without "status" fails
            // here, before any flag changes.
            final String statusApproval = data.getString("status");
            // Contact values start empty and are filled only for pending or approved fields, so an
            // open field stores an empty string. session and password carry over from init().
            JSONObject object = new JSONObject();
            object.put("session", session);
            object.put("fName", "");
            object.put("lName", "");
            object.put("email", "");
            object.put("password", password);
            object.put("payment_methods", "");
            object.put("phone", "");
            object.put("dob", "");
            object.put("ssn", "");
            // objectAddress stays empty unless the residence address entry is pending or approved.
            JSONObject objectAddress = new JSONObject();
            JSONObject dataLink = new JSONObject();
            JSONArray array = data.getJSONArray("profileFields");
            for (int i = 0; i < array.length(); i++) {
                String fieldId = array.getJSONObject(i).getString("fieldId");
                String status = array.getJSONObject(i).getString("status");
                String value = array.getJSONObject(i).getString("value");
                String note = array.getJSONObject(i).getString("note");

                if (fieldId.equalsIgnoreCase("individualCellphoneNumber")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isPhoneOpen = true;
                        isPhonePending = false;
                        isPhoneApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isPhoneOpen = false;
                        isPhonePending = true;
                        isPhoneApproved = false;
                        // Formats by position after removing '+'. For example, '+15551234567'
                        // becomes '15551234567' (11 characters) and then '(555) 123 4567'. The 9-
                        // and 10-character branches use the same start offsets, and any other
                        // length keeps the empty phone.
                        String phoneClean = value.replace("+", "");
                        if (phoneClean.length() == 9) {
                            Log.e("", "::_ phone 9 ");
                            String phoneClean2 = "(" + phoneClean.substring(1, 4) + ") ";
                            object.put("phone", phoneClean2 + phoneClean.substring(4, 7) + " " + phoneClean.substring(7, 9));
                        } else if (phoneClean.length() == 10) {
                            Log.e("", "::_ phone 10 ");
                            String phoneClean2 = "(" + phoneClean.substring(1, 4) + ") ";
                            object.put("phone", phoneClean2 + phoneClean.substring(4, 7) + " " + phoneClean.substring(7, 10));
                        } else if (phoneClean.length() == 11) {
                            Log.e("", "::_ phone 11 ");
                            String phoneClean2 = "(" + phoneClean.substring(1, 4) + ") ";
                            object.put("phone", phoneClean2 + phoneClean.substring(4, 7) + " " + phoneClean.substring(7, 11));
                        }
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isPhoneOpen = false;
                        isPhonePending = false;
                        isPhoneApproved = true;
                        String phoneClean = value.replace("+", "");
                        if (phoneClean.length() == 9) {
                            Log.e("", "::_ phone 9 ");
                            String phoneClean2 = "(" + phoneClean.substring(1, 4) + ") ";
                            object.put("phone", phoneClean2 + phoneClean.substring(4, 7) + " " + phoneClean.substring(7, 9));
                        } else if (phoneClean.length() == 10) {
                            Log.e("", "::_ phone 10 ");
                            String phoneClean2 = "(" + phoneClean.substring(1, 4) + ") ";
                            object.put("phone", phoneClean2 + phoneClean.substring(4, 7) + " " + phoneClean.substring(7, 10));
                        } else if (phoneClean.length() == 11) {
                            Log.e("", "::_ phone 11 ");
                            String phoneClean2 = "(" + phoneClean.substring(1, 4) + ") ";
                            object.put("phone", phoneClean2 + phoneClean.substring(4, 7) + " " + phoneClean.substring(7, 11));
                        }
                    }
                    // A note counts only while the field is open, and the text 'null' counts as no
                    // note. For example, a pending field that carries a note still gives
                    // isPhoneNote false.
                    isPhoneNote = !note.equalsIgnoreCase("null") && isPhoneOpen;
                } else if (fieldId.equalsIgnoreCase("individualEmail")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isEmailOpen = true;
                        isEmailPending = false;
                        isEmailApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isEmailOpen = false;
                        isEmailPending = true;
                        isEmailApproved = false;
                        object.put("email", value);
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isEmailOpen = false;
                        isEmailPending = false;
                        isEmailApproved = true;
                        object.put("email", value);
                    }
                    isEmailNote = !note.equalsIgnoreCase("null") && isEmailOpen;
                } else if (fieldId.equalsIgnoreCase("individualLegalName")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isNameOpen = true;
                        isNamePending = false;
                        isNameApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isNameOpen = false;
                        isNamePending = true;
                        isNameApproved = false;
                        // Splits on single spaces: 'Ann Lee Smith' stores fName 'Ann' and lName
                        // 'Lee', and a one-word name stores an empty lName.
                        String[] name = value.split(" ");
                        object.put("fName", name[0]);
                        object.put("lName", name.length > 1 ? name[1] : "");
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isNameOpen = false;
                        isNamePending = false;
                        isNameApproved = true;
                        String[] name = value.split(" ");
                        object.put("fName", name[0]);
                        object.put("lName", name.length > 1 ? name[1] : "");
                    }
                    isNameNote = !note.equalsIgnoreCase("null") && isNameOpen;
                } else if (fieldId.equalsIgnoreCase("individualSsn")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isSSNOpen = true;
                        isSSNPending = false;
                        isSSNApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isSSNOpen = false;
                        isSSNPending = true;
                        isSSNApproved = false;
                        // The SSN is written only when the record reports it as REDACTED; any
                        // other value leaves the empty string.
                        if (value.equalsIgnoreCase("REDACTED")) {
                            object.put("ssn", "***-**-****");
                        }
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isSSNOpen = false;
                        isSSNPending = false;
                        isSSNApproved = true;
                        if (value.equalsIgnoreCase("REDACTED")) {
                            object.put("ssn", "***-**-****");
                        }
                    }
                    isSSNNote = !note.equalsIgnoreCase("null") && isSSNOpen;
                } else if (fieldId.equalsIgnoreCase("individualDateOfBirth")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isDoBOpen = true;
                        isDoBPending = false;
                        isDoBApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isDoBOpen = false;
                        isDoBPending = true;
                        isDoBApproved = false;
                        object.put("dob", value);
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isDoBOpen = false;
                        isDoBPending = false;
                        isDoBApproved = true;
                        object.put("dob", value);
                    }
                    isDoBNote = !note.equalsIgnoreCase("null") && isDoBOpen;
                } else if (fieldId.equalsIgnoreCase("individualResidenceAddress")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isAddressOpen = true;
                        isAddressPending = false;
                        isAddressApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isAddressOpen = false;
                        isAddressPending = true;
                        isAddressApproved = false;
                        // The value is itself a JSON string, reparsed for each key. A street2 that
                        // reads 'null' becomes an empty suite, and a missing key such as
                        // postalCode throws and aborts the update.
                        objectAddress.put("address", new JSONObject(value).getString("street1"));
                        String street2 = new JSONObject(value).getString("street2").equalsIgnoreCase("null") ? "" : new JSONObject(value).getString("street2");
                        objectAddress.put("suite", street2);
                        objectAddress.put("city", new JSONObject(value).getString("city"));
                        objectAddress.put("state", new JSONObject(value).getString("state"));
                        objectAddress.put("zip", new JSONObject(value).getString("postalCode"));
                        objectAddress.put("country", new JSONObject(value).getString("country"));
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isAddressOpen = false;
                        isAddressPending = false;
                        isAddressApproved = true;
                        objectAddress.put("address", new JSONObject(value).getString("street1"));
                        String street2 = new JSONObject(value).getString("street2").equalsIgnoreCase("null") ? "" : new JSONObject(value).getString("street2");
                        objectAddress.put("suite", street2);
                        objectAddress.put("city", new JSONObject(value).getString("city"));
                        objectAddress.put("state", new JSONObject(value).getString("state"));
                        objectAddress.put("zip", new JSONObject(value).getString("postalCode"));
                        objectAddress.put("country", new JSONObject(value).getString("country"));
                    }
                    isAddressNote = !note.equalsIgnoreCase("null") && isAddressOpen;
                } else if (fieldId.equalsIgnoreCase("individualGovernmentId")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isPhotoOpen = true;
                        isPhotoPending = false;
                        isPhotoApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isPhotoOpen = false;
                        isPhotoPending = true;
                        isPhotoApproved = false;
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isPhotoOpen = false;
                        isPhotoPending = false;
                        isPhotoApproved = true;
                    }
                    isPhotoNote = !note.equalsIgnoreCase("null") && isPhotoOpen;
                } else if (fieldId.equalsIgnoreCase("individualSourceOfFunds")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        isBankOpen = true;
                        isBankPending = false;
                        isBankApproved = false;
                    } else if (status.equalsIgnoreCase("PENDING")) {
                        isBankOpen = false;
                        isBankPending = true;
                        isBankApproved = false;
                    } else if (status.equalsIgnoreCase("APPROVED")) {
                        isBankOpen = false;
                        isBankPending = false;
                        isBankApproved = true;
                    }
                    // Unlike the other fields, the bank note uses this entry's status directly and
                    // ignores the single message 'Payment method not yet submitted'. A bank that
                    // was never sent therefore shows as open rather than as an error.
                    isBankNote = !note.equalsIgnoreCase("null") && !note.equalsIgnoreCase("Payment method not yet submitted") && status.equalsIgnoreCase("OPEN");
                }
            }

            // Each rebuilt section is wrapped in a one-element array, the shape init() reads with
            // getJSONObject(0).
            JSONArray arrayContact = new JSONArray();
            arrayContact.put(object);

            JSONArray arrayAddress2 = new JSONArray();
            arrayAddress2.put(objectAddress);

            Log.e("", "::_ isNamePending " + isNamePending);
            Log.e("", "::_ isEmailPending " + isEmailPending);
            Log.e("", "::_ isPhonePending " + isPhonePending);
            Log.e("", "::_ isDoBPending " + isDoBPending);
            Log.e("", "::_ isSSNPending " + isSSNPending);
            Log.e("", "::_ isContactPending " + isContactPending);

            // Contact state is rebuilt from scratch each time. Uniform cases come first: all five
            // open gives open, all five pending sets both open and pending, and all five approved
            // gives approved. For a mix, each flag is set if any field has it. For example, name
            // approved with the rest pending sets both pending and approved, and setupContact()
            // shows pending because it tests pending before approved.
            isContactOpen = isContactPending = isContactApproved = isContactNote = false;
            if (isNameOpen && isEmailOpen && isPhoneOpen && isDoBOpen && isSSNOpen) {
                isContactOpen = true;
                isContactPending = false;
                isContactApproved = false;
            } else if (isNamePending && isEmailPending && isPhonePending && isDoBPending && isSSNPending) {
                isContactOpen = true;
                isContactPending = true;
                isContactApproved = false;
            } else if (isNameApproved && isEmailApproved && isPhoneApproved && isDoBApproved && isSSNApproved) {
                isContactOpen = false;
                isContactPending = false;
                isContactApproved = true;
            } else if (isNameNote && isEmailNote && isPhoneNote && isDoBNote && isSSNNote) {
                isContactNote = true;
            } else {
                if (isNameNote || isEmailNote || isPhoneNote || isDoBNote || isSSNNote) {
                    isContactNote = true;
                }
                if (isNameOpen || isEmailOpen || isPhoneOpen || isDoBOpen || isSSNOpen) {
                    isContactOpen = true;
                }
                if (isNamePending || isEmailPending || isPhonePending || isDoBPending || isSSNPending) {
                    isContactPending = true;
                }
                if (isNameApproved || isEmailApproved || isPhoneApproved || isDoBApproved || isSSNApproved) {
                    isContactApproved = true;
                }
            }

            // The rebuilt sections are saved only after contact and address both exist; before
            // that, "object_kyc" is left as it was.
            if (isContact && isAddress) {
                dataLink.put("contact", arrayContact);
                // A section is kept when it is past open, or open with a reviewer note. An open
                // section without a note is dropped, so init() treats that step as not done and
                // its row unlocks for entry.
                if (!isAddressOpen || isAddressOpen && isAddressNote) {
                    dataLink.put("address", arrayAddress2);
                }
                if (!isPhotoOpen || isPhotoOpen && isPhotoNote) {
                    dataLink.put("photo", new JSONArray());
                }

                // Once a bank section has existed it is always kept, whatever its review state.
                if (isBank) {
                    dataLink.put("bank", new JSONArray());
                } else if (!isBankOpen || isBankOpen && isBankNote) {
                    dataLink.put("bank", new JSONArray());
                }
                // This is what init() reads next, in place of the "object_user" fallback.
                Prefs.set(activity, "object_kyc", dataLink.toString());
            }
            // View work is posted to the UI thread: init() reloads the fields from the prefs just
            // written, setupLayout() rebinds the views, then each row is recoloured.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                    setupLayout();
                    setupContact();
                    setupAddress();
                    setupPhoto();
                    setupBank();
                    // Stops the spinner on the success path after the rows are redrawn.
                    swipeRefreshLayout.setRefreshing(false);
                    // An overall APPROVED record shows a dialog that can't be cancelled, sized to
                    // 90% of the screen width. Its Ok button finishes the activity through
                    // dialogClickListener.
                    if (statusApproval.equalsIgnoreCase("APPROVED")) {
                        AlertDialog.Builder builder = alertBuilder();
                        builder.setCancelable(false);
                        builder.setTitle("Kyc Approved")
                                .setMessage("You have been approved and your ready to buy & sell.")
                                .setPositiveButton("Ok", dialogClickListener)
                                .show().getWindow().setLayout((int) (screenWidth() * .9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            });

        } catch (Exception e) {
            Log.e("", "::_ MonarchPayReviewActivity | object_kyc exception " + e.toString());
        }
    }

    /**
     * Only the positive button acts; the neutral and negative cases do nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iBack:
                    onBackPressed();
                    break;

                case R.id.vContactEdit:
                    // Any placeholder from init()'s fallback means contact data was never stored,
                    // so the contact form opens whatever the review state.
                    if (phone.equalsIgnoreCase("Mobile Phone") || dob.equalsIgnoreCase("DoB") || ssn.equalsIgnoreCase("SSN")) {
                        startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycContactActivity.class));
                    } else {
                        // Order matters here: a note reopens the form, and so does contact without
                        // an address. Pending or approved only shows an alert, and any other state
                        // opens the form.
                        if (isContactNote) {
                            startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycContactActivity.class));
                        } else if (isContact && !isAddress) {
                            startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycContactActivity.class));
                        } else if (isContactPending) {
                            alert("PENDING:", "This submission is currently being reviewed. You will be notified when there is a change in status. For more info, visit https://kyc-portal.example/.");
                        } else if (isContactApproved) {
                            alert("APPROVED:", "This section of the submission is currently approved. Please be patient and allow time for all sections to be approved. For more info, visit https://kyc-portal.example/.");
                        } else {
                            startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycContactActivity.class));
                        }
                    }
                    break;

                case R.id.vAddressEdit:
                    // Address, photo and bank share one pattern: a note reopens the form, pending
                    // or approved only explains the status in an alert, and anything else opens
                    // the form.
                    if (isAddressNote) {
                        startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycAddressActivity.class));
                    } else if (isAddressPending) {
                        alert("PENDING:", "This submission is currently being reviewed. You will be notified when there is a change in status. For more info, visit https://kyc-portal.example/.");
                    } else if (isAddressApproved) {
                        alert("APPROVED:", "This section of the submission is currently approved. Please be patient and allow time for all sections to be approved. For more info, visit https://kyc-portal.example/.");
                    } else {
                        startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycAddressActivity.class));
                    }
                    break;

                case R.id.vPhotoEdit:
                    if (isPhotoNote) {
                        startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycPhotoActivity.class));
                    } else if (isPhotoPending) {
                        alert("PENDING:", "This submission is currently being reviewed. You will be notified when there is a change in status. For more info, visit https://kyc-portal.example/.");
                    } else if (isPhotoApproved) {
                        alert("APPROVED:", "This section of the submission is currently approved. Please be patient and allow time for all sections to be approved. For more info, visit https://kyc-portal.example/.");
                    } else {
                        startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycPhotoActivity.class));
                    }
                    break;

                case R.id.vBankEdit:
                    if (isBankNote) {
                        startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycBankActivity.class));
                    } else if (isBankPending) {
                        alert("PENDING:", "This submission is currently being reviewed. You will be notified when there is a change in status. For more info, visit https://kyc-portal.example/.");
                    } else if (isBankApproved) {
                        alert("APPROVED:", "This section of the submission is currently approved. Please be patient and allow time for all sections to be approved. For more info, visit https://kyc-portal.example/.");
                    } else {
                        startActivity(new Intent(MonarchPayKycReviewActivity.this, MonarchPayKycBankActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * Only calls the default back handling; the back icon routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
