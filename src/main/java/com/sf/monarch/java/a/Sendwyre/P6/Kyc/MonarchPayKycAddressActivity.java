/*
 * Collects a residential address on a form that is prefilled from a JSON record kept in
 * preferences under "object_kyc". It sends that address, together with the contact details in the
 * same record, as one identity-verification request. onCreate runs init to read the saved values,
 * then setupLayout to bind views and watchers, then setupWyre to show any open note on the
 * residence address field from the "object_wyre" record. The text watchers keep four validity
 * flags, which onButtonLit uses to colour the submit button and to choose between a confirm dialog
 * and an error alert. On confirmation the request runs on a worker thread while isScreenEnabled
 * blocks touches and back presses; on success both records are saved and the screen closes.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.util.extensions.ActivityX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayKycAddressActivity extends ActivityX {
	
	private Button            bSubmit;
	private EditText          eAddress, eState, eZip, eCity, eSuite;
	private ImageView         iBack;
	private ProgressBar       progressBar;
	
	/**
	 * Validity flags set by the text watchers; address, city, state and zip must all be true
	 * before the confirm dialog is offered.
	 */
	private boolean          isAddress, isState, isZip, isCity, isSuite;
	/**
	 * Values loaded by init and copied into the fields by setupLayout; the submit handler reads
	 * the fields, not these.
	 */
	private String           address, city, state, zip, suite;
	private boolean          isAddressApproved    = false;
	private boolean          isAddressPending     = false;
	private boolean          isAddressOpen        = false;
	private boolean          isAddressNote        = false;
	/**
	 * While false, dispatchTouchEvent swallows every touch and onBackPressed ignores back, locking
	 * the screen during a request.
	 */
	private boolean 		 isScreenEnabled      = true;
	/**
	 * Runs the submit request off the main thread; each confirmed submission queues one task.
	 */
	private ExecutorService 	executorService       = Executors.newFixedThreadPool(4);
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monarchpay_kyc_address);
		
		portraitMode();
		// init must run before setupLayout, because setupLayout copies the loaded strings into the
		// fields.
		init();
		setupLayout();
		setupWyre();
	}
	
	@Override public void onStart () {
		super.onStart();
	}
	@Override public void onResume () {
		super.onResume();
		// Pans the window while visible so the focused field stays above the keyboard; onPause
		// switches to no adjustment.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	@Override public void onPause () {
		super.onPause();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}
	@Override public void onStop () {
		super.onStop();
	}
	@Override public void onDestroy () {
		super.onDestroy();
	}
	
	
	//		INIT
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	private void init () {
		try {
			// If parsing fails, the exception is only logged and the strings stay null, so the
			// fields start empty.
			JSONObject kyc = new JSONObject(Prefs.get(this, "object_kyc"));
			
			// The saved form is an array whose first element holds the five fields, matching what
			// the submit handler writes; a missing key there throws and leaves the later values
			// null.
			if(kyc.has("address")) {
				address        = kyc.getJSONArray("address").getJSONObject(0).getString("address");
				suite          = kyc.getJSONArray("address").getJSONObject(0).getString("suite");
				city           = kyc.getJSONArray("address").getJSONObject(0).getString("city");
				state          = kyc.getJSONArray("address").getJSONObject(0).getString("state");
				zip            = kyc.getJSONArray("address").getJSONObject(0).getString("zip");
			} else {
				// This branch runs only when "address" is absent, so address is empty here; the
				// other keys are read from the top level when present.
				address        = kyc.has("address") ? kyc.getString("address") : "";
				suite          = kyc.has("suite") ? kyc.getString("suite") : "";
				city           = kyc.has("city") ? kyc.getString("city") : "";
				state          = kyc.has("state") ? kyc.getString("state") : "";
				zip            = kyc.has("zip") ? kyc.getString("zip") : "";
			}
		} catch(Exception e) {
			Log.e("", "::_ init exception " + e.toString());
		}
	}
	
	
	//		SETUP LAYOUT
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	private void setupLayout ()
	{
		
		// setup edittexts
		//::::::::::::::::::::::::::::::::::::::::::::::::::::
		bSubmit                  = (Button) findViewById(R.id.bSubmit);
		           bSubmit.setOnClickListener(onClickListener);
		eAddress                 = (EditText) findViewById(R.id.eAddress);
		           // Watchers are attached before setText so the prefilled text fires them and
		           // sets the validity flags; suite has no watcher and may stay empty.
		           eAddress.addTextChangedListener(addressWatcher);
		           eAddress.setText(address);
		eSuite                   = (EditText) findViewById(R.id.eSuite);
		           eSuite.setText(suite);
		eCity                    = (EditText) findViewById(R.id.eCity);
		           eCity.addTextChangedListener(cityWatcher);
		           eCity.setText(city);
		eState                   = (EditText) findViewById(R.id.eState);
		           eState.addTextChangedListener(stateWatcher);
		          eState.setText(state);
		eZip                     = (EditText) findViewById(R.id.eZip);
		           eZip.addTextChangedListener(zipWatcher);
					eZip.setText(zip);
		
		// image view
		//::::::::::::::::::::::::::::::::::::::::::::::::::::
		iBack                    = (ImageView) findViewById(R.id.iBack);
		           iBack.setOnClickListener(onClickListener);
		
		// progress bar
		//::::::::::::::::::::::::::::::::::::::::::::::::::::
		progressBar              = (ProgressBar) findViewById(R.id.progressBar);
		
		// Colours the button to match flags from the prefilled text, without showing any dialog.
		onButtonLit(false);
	}
	
	
	private void setupWyre () {
		try {
			final JSONObject      errors              = new JSONObject();
			JSONObject wyre               = new JSONObject(Prefs.get(this, "object_wyre"));
			JSONArray  profileFields      = wyre.getJSONArray("profileFields");
			
			for(int iField = 0; iField < profileFields.length(); iField++){
				// Each entry needs fieldId, status and note; one missing key throws and ends the
				// scan with no alert.
				String   fieldId = profileFields.getJSONObject(iField).getString("fieldId");
				String   status  = profileFields.getJSONObject(iField).getString("status");
				String   note    = profileFields.getJSONObject(iField).getString("note");
				if(fieldId.equalsIgnoreCase("individualResidenceAddress")) {
					// Only an OPEN status whose note is not the literal text "null" counts; a
					// later matching entry overwrites an earlier note because the key is reused.
					if(!note.equalsIgnoreCase("null") && status.equalsIgnoreCase("OPEN")) {
						errors.put("address", note);
					}
				}
			}
			
			if(errors.length() > 0) {
				// onCreate already runs on the main thread, so runOnUiThread executes the alert at
				// once.
				runOnUiThread(new Runnable() { public void run() {
					try {
						alert("Invalid Information", errors.getString("address"));
					} catch(Exception e) {}
				}});
			}
			
		} catch(Exception e) { Log.e("", "::_ setupWyre exception " + e.toString()); }
	}
	
	
	
	//		BUTTON LIT
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	public void onButtonLit (boolean clicked)
	{
		try {
			// For example, address and city filled, state "CA" and zip "9021" leave isZip false,
			// so the button stays grey and a click shows the zip alert.
			if(isAddress && isCity && isState && isZip) {//					LIT
				bSubmit   .setBackgroundResource (R.drawable.gradient_dc9e0f_623700);
				if(clicked) {
					AlertDialog.Builder dialog = alertBuilder();
										dialog.setTitle("UPLOAD KYC DATA");
										dialog.setMessage("Please review before submitting your kyc information. Would you like to submit data.");
										dialog.setPositiveButton("SUBMIT", dialogClickListener);
										dialog.setNegativeButton("CANCEL", dialogClickListener);
					AlertDialog dialog1 = dialog.show();
					// The width is applied after show(), at 90% of screenWidth(); 1080 gives (int)
					// 972.0 = 972.
					dialog1.getWindow().setLayout((int) (screenWidth() * .90), ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			} else {//							UNLIT
				bSubmit   .setBackgroundColor (Color.parseColor("#49434c"));
				if(clicked) {
					// Only the first failing field is reported, checked in address, city, state,
					// zip order.
					if(!isAddress)     { alert("Invalid Address", "Please enter a valid add.");
					} else if(!isCity) { alert("Invalid City", "Please enter a valid city.");
					} else if(!isState){ alert("Invalid State", "Please enter a valid state.");
					} else if(!isZip)  { alert("Invalid Zip", "Please enter a valid zip.");
					}
				}
			}
		} catch(Exception e) {}
	}
	
	
	
	//		EVENT LISTENERS
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	android.content.DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
		@Override public void onClick(DialogInterface dialog, int which) {
			switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					try {
						
						// Locks input and swaps the button text for the spinner; only the failure
						// paths below unlock it again.
						isScreenEnabled = false;
						bSubmit.setText("");
						progressBar.setVisibility(View.VISIBLE);
						
						
						// Re-reads the stored record rather than init's values and replaces its
						// address with a one-element array built from the current fields; state is
						// upper-cased, so "ca" is saved as "CA".
						JSONObject     kyc       = new JSONObject (Prefs.get(MonarchPayKycAddressActivity.this, "object_kyc"));
						JSONObject     address   = new JSONObject()
								.put ("address",          eAddress.getText().toString().trim())
								.put ("suite",            eSuite.getText().toString().trim())
								.put ("city",             eCity.getText().toString().trim())
								.put ("state",            eState.getText().toString().toUpperCase().trim())
								.put ("zip",              eZip.getText().toString().trim());
						JSONArray alist     = new JSONArray()
								.put ( address );
						kyc.put  ("address", alist);
						
						
						// The first contact entry supplies the session and identity fields; if it
						// or any key is missing, the outer catch restores the button with no
						// message.
						final                  String session         = kyc.getJSONArray("contact").getJSONObject(0).getString("session");
						final                  String fName           = kyc.getJSONArray("contact").getJSONObject(0).getString("fName");
						final                  String lName           = kyc.getJSONArray("contact").getJSONObject(0).getString("lName");
						final                  String email           = kyc.getJSONArray("contact").getJSONObject(0).getString("email");
						final                  String password        = kyc.getJSONArray("contact").getJSONObject(0).getString("password");
						final                  String payment_methods = kyc.getJSONArray("contact").getJSONObject(0).getString("payment_methods");
						final                  String phone           = kyc.getJSONArray("contact").getJSONObject(0).getString("phone");
						final                  String dob             = kyc.getJSONArray("contact").getJSONObject(0).getString("dob");
						final                  String ssn             = kyc.getJSONArray("contact").getJSONObject(0).getString("ssn");
						final                  String street1         = kyc.getJSONArray("address").getJSONObject(0).getString("address");
						final                  String street2         = kyc.getJSONArray("address").getJSONObject(0).getString("suite");
						final                  String city            = kyc.getJSONArray("address").getJSONObject(0).getString("city");
						final                  String state           = kyc.getJSONArray("address").getJSONObject(0).getString("state");
						final                  String postalCode      = kyc.getJSONArray("address").getJSONObject(0).getString("zip");
						
						
						// Street values are read back from the array just written, so they equal
						// the trimmed field text; the phone gets a "+1 " prefix, e.g. "5550100"
						// becomes "+1 5550100".
						JSONObject wyreAddress = new JSONObject()
								.put ("street1",          street1)
								.put ("street2",          street2)
								.put ("city",             city)
								.put ("state",            state.toUpperCase())
								.put ("postalCode",       postalCode)
								.put ("country",          "US");
						final JSONObject wyreObject = new JSONObject()
								                               .put ("name",             fName + " " + lName)
								                               .put ("email",            email)
								                               .put ("phone",            "+1 " + phone)
								                               .put ("address",          wyreAddress)
								                               .put ("DOB",              dob)
								                               .put ("SSN",              ssn);
						
						
						executorService.submit(new Runnable() {
							@Override public void run () {
								sleep (500);
								try {
									// Posts the JSON body with the session value passed as the
									// token and 90000 for both numeric arguments; a non-JSON
									// response throws into the catch below.
									String response = Http.requestWithToken ("POST", Sendwyre.kycURL, 90000, 90000, true, true, wyreObject.toString(), session);
									final JSONObject wyreResponse = new JSONObject (response);
									// A response with an "error" key is shown and the screen
									// unlocked, leaving both stored records unchanged so the user
									// can edit and retry.
									if (wyreResponse.has("error")) {
										runOnUiThread( new Runnable() { public void run() {
											try {
												alert("Error Message", wyreResponse.getString("error"));
												bSubmit.setText("SUBMIT");
												progressBar.setVisibility(View.GONE);
												isScreenEnabled = true;
											} catch (Exception e) {}
										}});
										return;
									}
									
									
									// Records are saved only on success; the response replaces the
									// record that setupWyre reads notes from, and the screen
									// closes without unlocking.
									Prefs.set (MonarchPayKycAddressActivity.this, "object_kyc", kyc.toString());
									Prefs.set (MonarchPayKycAddressActivity.this, "object_wyre", wyreResponse.toString());
									finish();
									
								} catch (Exception e) {
									// re-enable the screen so a failed request does not lock it
									runOnUiThread( new Runnable() { public void run() {
										alert("Error Message", "Unable to submit. Please try again.");
										bSubmit.setText("SUBMIT");
										progressBar.setVisibility(View.GONE);
										isScreenEnabled = true;
									}});
								}
							}
						});
						
						
					} catch (Exception e) {
						// Reached when building the request fails on the main thread before
						// anything is queued; no alert is shown.
						bSubmit.setText("SUBMIT");
						progressBar.setVisibility(View.GONE);
						isScreenEnabled = true;
					}
					break;
				// Cancel leaves the form and flags as they were.
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};
	TextWatcher addressWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged    (CharSequence s, int start, int before, int count) {
			// Any non-empty text is valid; the else-if test is the exact complement, so clearing
			// the field resets the flag.
			if(eAddress.getText().toString().length() > 0) {
				isAddress                  = true;
			} else if(eAddress.getText().toString().isEmpty()){
				isAddress                  = false;
			}
			onButtonLit(false);
		}
		@Override public void afterTextChanged (Editable s) {}
	};
	TextWatcher cityWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged    (CharSequence s, int start, int before, int count) {
			// Same rule as the address watcher: valid once non-empty, invalid when cleared.
			if(eCity.getText().toString().length() > 0) {
				isCity                  = true;
			} else if(eCity.getText().toString().isEmpty()){
				isCity                  = false;
			}
			onButtonLit(false);
		}
		@Override public void afterTextChanged (Editable s) {}
	};
	TextWatcher stateWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged    (CharSequence s, int start, int before, int count) {
			// Valid only at exactly two characters of any kind; "ny" passes and is upper-cased on
			// submit.
			if(eState.getText().toString().length() == 2) {
				isState                  = true;
			} else {
				isState                  = false;
			}
			onButtonLit(false);
		}
		@Override public void afterTextChanged (Editable s) {}
	};
	TextWatcher zipWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged    (CharSequence s, int start, int before, int count) {
			// Valid only at exactly five characters, with no digit check; "12345-6789" has ten and
			// fails.
			if(eZip.getText().toString().length() == 5) {
				isZip                  = true;
			} else {
				isZip                  = false;
			}
			onButtonLit(false);
		}
		@Override public void afterTextChanged (Editable s) {}
	};
	View.OnClickListener onClickListener  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Passing true makes onButtonLit show the confirm dialog or an alert; the back
				// icon cannot fire while locked because touches are swallowed.
				case R.id.bSubmit: onButtonLit(true); break;
				case R.id.iBack:   finish(); break;
			}
		}
	};
	@Override public void onBackPressed () {
		// The hardware back press is ignored while a request is running.
		if(isScreenEnabled) {
			super.onBackPressed();
		}
	}
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true reports each touch as handled without passing it on, so no view receives
		// it while locked.
		return isScreenEnabled ? super.dispatchTouchEvent(ev) : true;
	}
	
	
}
