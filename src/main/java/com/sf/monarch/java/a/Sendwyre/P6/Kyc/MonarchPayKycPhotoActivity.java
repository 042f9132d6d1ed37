/*
 * Collects photos of a government ID for an identity check and uploads them. The user fills either
 * a front and back pair or a single passport image, and choosing one kind offers to clear the
 * other. Tapping a slot sets one of the isFront/isBack/isPass flags and opens a gallery-or-camera
 * dialog. Gallery picks arrive in onActivityResult on a background thread, while camera captures
 * are read in onResume from static fields of MonarchPayKycCameraActivity. Each image is turned
 * into JPEG bytes at quality 80. Submit posts those bytes to Sendwyre.govIdURL, stores the JSON
 * reply in Prefs, and finishes; isScreenEnabled blocks touches and back presses while the upload
 * runs.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.Sendwyre;
import com.util.classes.BitmapFactoryOptions;
import com.util.classes.Http;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonarchPayKycPhotoActivity extends ActivityX {
    /**
     * Set to false when an upload starts and back to true on each failure path. While it is false,
     * dispatchTouchEvent swallows every touch and onBackPressed does nothing.
     */
    private boolean isScreenEnabled = true;
    private Button bSubmit;
    /**
     * Chooses which slot the next picked image fills. Every click path sets exactly one of them
     * true, and the image handlers test them in the order front, back, passport.
     */
    private boolean isFront, isBack, isPass;
    private ProgressBar progressBar;
    /**
     * Placeholder views for each slot; they are hidden once that slot holds an image and shown
     * again when it is cleared.
     */
    private View vFront, vBack, vPassport;
    /**
     * Slot labels that switch between "REMOVE" and "No File Selected" as images are added and
     * removed.
     */
    private TextView tFront, tBack, tPassport;
    /**
     * Holds this activity so the background runnables can pass it to Prefs and Sendwyre.session.
     */
    private Activity activity;
    private String fileName;
    /**
     * JPEG bytes for each slot, or null when the slot is empty. onButtonChange and the submit
     * handler decide everything from these nulls.
     */
    private byte[] frontImageBytes, backImageBytes, passportImageBytes;
    /**
     * Tappable slot containers; their ids select the branch in onClickListener.
     */
    private View vRootFront, vRootBack, vRootPassport;

    /**
     * The three *Remove icons clear their slot; iExit closes the screen.
     */
    private ImageView iExit, iFront, iBack, iPassport, iFrontRemove, iBackRemove, iPassportRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupLayout looks up views, and setupWyre runs last
        // because it may show an alert over that layout.
        setContentView(R.layout.activity_monarchpay_kyc_photo);
        portraitMode();
        init();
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The camera screen leaves its result in the static bitmap and string_path, so a non-null
        // bitmap means a capture is waiting. It stays set until onCameraImageRelease clears it,
        // which happens before each picker dialog and on every remove. Until then, each resume
        // re-applies the same capture to whichever slot flag is currently set.
        if (MonarchPayKycCameraActivity.bitmap != null) {
            Bitmap bitmap = MonarchPayKycCameraActivity.bitmap;
            File file = new File(MonarchPayKycCameraActivity.string_path);
            // The image is decoded again from the saved file instead of using the static bitmap
            // directly. It is then compressed with the same JPEG quality 80 as the gallery path,
            // so both sources give comparable bytes.
            Bitmap decodeBitmap = BitmapFactoryOptions.decode(file, 640);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            decodeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            if (isFront) {
                frontImageBytes = os.toByteArray();
                iFront.setImageBitmap(decodeBitmap);
                tFront.setText("REMOVE");
                vFront.setVisibility(View.GONE);
                iFrontRemove.setVisibility(View.VISIBLE);
            } else if (isBack) {
                backImageBytes = os.toByteArray();
                iBack.setImageBitmap(decodeBitmap);
                tBack.setText("REMOVE");
                vBack.setVisibility(View.GONE);
                iBackRemove.setVisibility(View.VISIBLE);
            } else if (isPass) {
                passportImageBytes = os.toByteArray();
                iPassport.setImageBitmap(decodeBitmap);
                tPassport.setText("REMOVE");
                vPassport.setVisibility(View.GONE);
                iPassportRemove.setVisibility(View.VISIBLE);
            }
            // Refreshes the submit button's background now that a slot may have become filled.
            onButtonChange();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the soft-input mode that onResume changed, so the setting applies only while
        // this screen is in front.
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

    private void init() {
        activity = this;
    }

    private void setupLayout() {
        bSubmit = findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(onClickListener);

        iExit = findViewById(R.id.iExit);
        iExit.setOnClickListener(onClickListener);

        iFront = findViewById(R.id.iFront);
        iBack = findViewById(R.id.iBack);
        iPassport = findViewById(R.id.iPassport);

        iFrontRemove = findViewById(R.id.iFrontRemove);
        iFrontRemove.setOnClickListener(onClickListener);
        iBackRemove = findViewById(R.id.iBackRemove);
        iBackRemove.setOnClickListener(onClickListener);
        iPassportRemove = findViewById(R.id.iPassportRemove);
        iPassportRemove.setOnClickListener(onClickListener);
        progressBar = findViewById(R.id.progressBar);

        tFront = findViewById(R.id.tFront);
        tBack = findViewById(R.id.tBack);
        tPassport = findViewById(R.id.tPassport);
        vFront = findViewById(R.id.vFront);
        vBack = findViewById(R.id.vBack);
        vPassport = findViewById(R.id.vPassport);

        vRootFront = findViewById(R.id.vRootFront);
        vRootFront.setOnClickListener(onClickListener);
        vRootBack = findViewById(R.id.vRootBack);
        vRootBack.setOnClickListener(onClickListener);
        vRootPassport = findViewById(R.id.vRootPassport);
        vRootPassport.setOnClickListener(onClickListener);
    }

    /**
     * Shows a server note for the ID photo if one is pending. It parses the JSON string stored
     * under "object_wyre" and scans its profileFields entries. A missing pref, a malformed string,
     * or an entry without fieldId, status or note throws, and the exception is only logged, so no
     * alert appears.
     */
    private void setupWyre() {
        try {
            JSONObject wyre = new JSONObject(Prefs.get(MonarchPayKycPhotoActivity.this, "object_wyre"));
            JSONArray jsonArray = wyre.getJSONArray("profileFields");
            final JSONObject object_error = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                String fieldId = jsonArray.getJSONObject(i).getString("fieldId");
                String status = jsonArray.getJSONObject(i).getString("status");
                String note = jsonArray.getJSONObject(i).getString("note");
                // org.json returns the text "null" from getString for a JSON null, so the code
                // compares against that string. For example,
                // {"fieldId":"individualGovernmentId","status":"OPEN","note":"Image blurry"} leads
                // to an "Invalid Information" alert reading "Image blurry". If several entries
                // match, put overwrites the earlier ones and only the last note is shown.
                if (fieldId.equalsIgnoreCase("individualGovernmentId") && !note.equalsIgnoreCase("null")) {
                    if (status.equalsIgnoreCase("OPEN")) {
                        object_error.put("photo", note);
                    }
                }
            }
            // The object has a "photo" key only when a matching entry was found, so a length
            // greater than 0 is the signal to alert.
            if (object_error.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            alert("Invalid Information", object_error.getString("photo"));
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("", "::_ setupWyre exception " + e.toString());
        }
    }


    /**
     * Called on every slot tap once the slot flag is set. If all permissions are granted it shows
     * the source dialog; otherwise it requests them with code 99 and shows no dialog on that tap.
     */
    public void onPermissionCheck() {
        try {
            int permissionCheckExt = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all
            // three are granted. For example, if only the camera is denied, the sum is -1 and the
            // request branch runs.
            permissionCheckExt += ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCheckExt += ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCheckExt != 0) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 99);

            } else {
                // Drops any earlier camera capture before the user picks a source. Otherwise the
                // next onResume would apply the old capture to the newly selected slot.
                onCameraImageRelease();
                // The positive button opens the gallery and the negative one opens the camera,
                // both through dialogClickListener. The dialog is widened to 90% of the screen
                // width.
                alertBuilder()
                        .setTitle("SELECT OPTION").setMessage("Snap a photo or choose from gallery?")
                        .setPositiveButton("PHOTO GALLERY", dialogClickListener)
                        .setNegativeButton("CAMERA", dialogClickListener).show().getWindow()
                        .setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            Log.e("", "::_ exception " + e.toString());
            // The exception text decides whether the user sees a message about a missing gallery
            // app; any other failure is only logged.
            if (e.toString().contains("No Activity found to handle Intent")) {
                alert("No Photo Gallery", "No app to open or display photos on your phone. Download or enable an android gallery app.");
            }
        }
    }

    /**
     * Only changes how the submit button looks. It uses the gradient when a passport is set or
     * when both front and back are set, and the dark rounded shape otherwise. The submit handler's
     * own check is looser: it stops only when no image at all is present.
     */
    public void onButtonChange() {
        if (getPassportImageBytes() == null) {
            if ((frontImageBytes != null) && (backImageBytes != null)) {
                bSubmit.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            } else {
                bSubmit.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
            }
        } else {
            bSubmit.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
        }
    }

    /**
     * Clears only the static bitmap, which is what onResume tests. string_path is left as it is.
     */
    public void onCameraImageRelease() {
        if (MonarchPayKycCameraActivity.bitmap != null) {
            MonarchPayKycCameraActivity.bitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Ignores back presses while an upload is running, so the screen cannot close halfway
        // through.
        if (isScreenEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Any failure here is swallowed, such as a URI that Strings.uriToPath cannot
                    // resolve, a decode returning null, or an EXIF read error. In that case the
                    // slot and its views stay as they were.
                    try {
                        String path = Strings.uriToPath(data.getData(), MonarchPayKycPhotoActivity.this);
                        File file = new File(path);
                        Bitmap decodeBitmap = BitmapFactoryOptions.decode(file, 640);
                        ExifInterface exif = null;
                        // EXIF is read from the original file path because the decoded bitmap
                        // carries no orientation tag.
                        exif = new ExifInterface(path);
                        final Bitmap bitmap;
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        Matrix matrix = new Matrix();
                        int degree = 0;
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            degree = 90;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            degree = 180;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            degree = 270;
                        }
                        // For example, ORIENTATION_ROTATE_90 gives degree 90. A rotated copy is
                        // then built, and the unrotated decode is recycled because it is no longer
                        // referenced. Any other tag, including a missing one (which defaults to
                        // NORMAL), keeps the decoded bitmap as it is.
                        if (degree != 0) {
                            matrix.postRotate(degree);
                            bitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, true);
                            decodeBitmap.recycle();
                        } else {
                            bitmap = decodeBitmap;
                        }
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                        // The slot bytes are assigned on the background thread, but the slot is
                        // chosen by whichever flag is set when this line runs. So a tap on another
                        // slot between picking and decoding changes the target.
                        if (isFront) {
                            frontImageBytes = os.toByteArray();
                        } else if (isBack) {
                            backImageBytes = os.toByteArray();
                        } else if (isPass) {
                            passportImageBytes = os.toByteArray();
                        }
                        // Posts the view updates to the UI thread, because views cannot be changed
                        // from the background runnable.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFront) {
                                    iFront.setImageBitmap(bitmap);
                                    tFront.setText("REMOVE");
                                    vFront.setVisibility(View.GONE);
                                    iFrontRemove.setVisibility(View.VISIBLE);
                                } else if (isBack) {
                                    iBack.setImageBitmap(bitmap);
                                    tBack.setText("REMOVE");
                                    vBack.setVisibility(View.GONE);
                                    iBackRemove.setVisibility(View.VISIBLE);
                                } else if (isPass) {
                                    iPassport.setImageBitmap(bitmap);
                                    tPassport.setText("REMOVE");
                                    vPassport.setVisibility(View.GONE);
                                    iPassportRemove.setVisibility(View.VISIBLE);
                                }
                                // Recomputes the submit button's look after the slot fills.
                                onButtonChange();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Handles the source dialog. PHOTO GALLERY starts a pick over external images, and its result
     * returns through onActivityResult. CAMERA starts the camera activity without asking for a
     * result; its capture is instead picked up by onResume through the static fields.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 101);
                    } catch (Exception e) {
                        // This check looks for the text with a leading space, unlike the check in
                        // onPermissionCheck.
                        if (e.toString().contains(" No Activity found to handle Intent")) {
                            alert("No App found", "Please download or enable a photo gallery application.");
                        }
                    }
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    startActivity(new Intent(MonarchPayKycPhotoActivity.this, MonarchPayKycCameraActivity.class));
                    break;
                }
            }
        }
    };


    /**
     * Routes every tap in the screen by view id. After the switch it always refreshes the submit
     * button, except when the empty-submit branch returns early.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vRootFront: {
                    // Front and passport images are exclusive. If a passport is present, the user
                    // must confirm its removal before the front slot opens, and answering NO
                    // leaves everything unchanged.
                    if (getPassportImageBytes() != null) {
                        alertBuilder().setTitle("REMOVE PASSPORT").setMessage("Do you want to remove passport image?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passportImageBytes = null;
                                iPassport.setImageBitmap(null);
                                iPassportRemove.setVisibility(View.GONE);
                                tPassport.setText("No File Selected");
                                vPassport.setVisibility(View.VISIBLE);
                                isFront = true;
                                isBack = false;
                                isPass = false;
                                // onPermissionCheck already releases any camera capture when it
                                // shows the dialog, so the onCameraImageRelease call after it only
                                // matters if permissions had to be requested.
                                onPermissionCheck();
                                onButtonChange();
                                onCameraImageRelease();
                            }
                        }).setNegativeButton("NO", null).show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        isFront = true;
                        isBack = false;
                        isPass = false;
                        onPermissionCheck();
                    }
                    break;
                }
                case R.id.vRootBack: {
                    // This mirrors the front-slot branch but sets the back flag.
                    if (getPassportImageBytes() != null) {
                        alertBuilder().setTitle("REMOVE PASSPORT").setMessage("Do you want to remove passport image?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passportImageBytes = null;
                                iPassport.setImageBitmap(null);
                                iPassportRemove.setVisibility(View.GONE);
                                tPassport.setText("No File Selected");
                                vPassport.setVisibility(View.VISIBLE);
                                isFront = false;
                                isBack = true;
                                isPass = false;
                                onPermissionCheck();
                                onButtonChange();
                                onCameraImageRelease();
                            }
                        }).setNegativeButton("NO", null).show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        isFront = false;
                        isBack = true;
                        isPass = false;
                        onPermissionCheck();
                    }
                    break;
                }
                case R.id.vRootPassport: {
                    // Picking a passport needs both front and back cleared. The confirmation
                    // appears if either one is set, and YES clears both. If a passport already
                    // exists, the slot simply opens again to replace it.
                    if (getPassportImageBytes() == null) {
                        if ((frontImageBytes != null) || (backImageBytes != null)) {
                            alertBuilder().setTitle("REMOVE DRIVERS LICENSE").setMessage("Do you want to remove drive license image?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    frontImageBytes = null;
                                    iFront.setImageBitmap(null);
                                    iFrontRemove.setVisibility(View.GONE);
                                    tFront.setText("No File Selected");
                                    vFront.setVisibility(View.VISIBLE);
                                    backImageBytes = null;
                                    iBack.setImageBitmap(null);
                                    iBackRemove.setVisibility(View.GONE);
                                    tBack.setText("No File Selected");
                                    vBack.setVisibility(View.VISIBLE);
                                    isFront = false;
                                    isBack = false;
                                    isPass = true;
                                    onPermissionCheck();
                                    onButtonChange();
                                    onCameraImageRelease();
                                }
                            }).setNegativeButton("NO", null).show().getWindow().setLayout((int) (screenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            isFront = false;
                            isBack = false;
                            isPass = true;
                            onPermissionCheck();
                        }
                    } else {
                        isFront = false;
                        isBack = false;
                        isPass = true;
                        onPermissionCheck();
                    }


                    break;
                }
                // Clears one slot's bytes and views. Releasing the camera capture stops the next
                // onResume from putting the removed image back.
                case R.id.iFrontRemove: {
                    frontImageBytes = null;
                    iFront.setImageBitmap(null);
                    iFrontRemove.setVisibility(View.GONE);
                    tFront.setText("No File Selected");
                    vFront.setVisibility(View.VISIBLE);
                    onCameraImageRelease();
                    break;
                }
                case R.id.iBackRemove: {
                    backImageBytes = null;
                    iBack.setImageBitmap(null);
                    iBackRemove.setVisibility(View.GONE);
                    tBack.setText("No File Selected");
                    vBack.setVisibility(View.VISIBLE);
                    onCameraImageRelease();
                    break;
                }
                case R.id.iPassportRemove: {
                    passportImageBytes = null;
                    iPassport.setImageBitmap(null);
                    iPassportRemove.setVisibility(View.GONE);
                    tPassport.setText("No File Selected");
                    vPassport.setVisibility(View.VISIBLE);
                    onCameraImageRelease();
                    break;
                }
                case R.id.iExit: {
                    finish();
                    break;
                }
                // Submit goes ahead when a passport or at least one of front/back is set. Before
                // the background work starts, it locks input, blanks the button text and shows the
                // progress bar.
                case R.id.bSubmit: {
                    if (getPassportImageBytes() == null) {
                        if ((frontImageBytes == null)
                                && (backImageBytes == null)) {
                            alert("No Photos", "Please select or add your photos before submitting.");
                            return;
                        }
                    }
                    isScreenEnabled = false;
                    bSubmit.setText("");
                    progressBar.setVisibility(View.VISIBLE);

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            ActivityX.sleep(500);
                            try {
                                // The passport path sends one POST of the passport bytes to
                                // Sendwyre.govIdURL, with the session from Sendwyre.session. A
                                // null response is turned into an exception so the catch below
                                // restores the UI.
                                if (isPassportSelected()) {
                                    byte[] htBytes = getPassportImageBytes();
                                    String response = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, htBytes, Sendwyre.session(activity));
                                    if (response == null) throw new Exception();
                                    final JSONObject object_wyre = new JSONObject(response);
                                    // A reply containing "error" re-enables the screen, shows the
                                    // message and returns without saving anything.
                                    if (object_wyre.has("error")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    isScreenEnabled = true;
                                                    bSubmit.setText("SUBMIT");
                                                    progressBar.setVisibility(View.GONE);
                                                    alert("Error Message", object_wyre.getString("error"));
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        return;
                                    }
                                    // On success, the stored "object_kyc" gets its "photo" entry
                                    // replaced by an empty array. The reply is saved as
                                    // "object_wyre", which setupWyre reads the next time this
                                    // screen opens.
                                    JSONObject object_kyc = new JSONObject(Prefs.get(activity, "object_kyc"));
                                    object_kyc.put("photo", new JSONArray());
                                    Prefs.set(activity, "object_kyc", object_kyc.toString());
                                    Prefs.set(activity, "object_wyre", object_wyre.toString());
                                } else {
                                    // The front/back path posts the front first and stops before
                                    // sending the back if the front reply has an error. Only the
                                    // back reply is saved as "object_wyre".
                                    byte[] htBytes = getFrontImageBytes();
                                    String response = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, htBytes, Sendwyre.session(activity));
                                    if (response == null) throw new Exception();
                                    final JSONObject object_front = new JSONObject(response);
                                    if (object_front.has("error")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    isScreenEnabled = true;
                                                    bSubmit.setText("SUBMIT");
                                                    progressBar.setVisibility(View.GONE);
                                                    alert("Error Message", object_front.getString("error"));
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        return;
                                    }
                                    byte[] hbBytes = getBackImageBytes();
                                    String response1 = Http.request("POST", Sendwyre.govIdURL, 90000, 90000, true, true, hbBytes, Sendwyre.session(activity));
                                    if (response == null) throw new Exception();
                                    final JSONObject object_back = new JSONObject(response1);
                                    if (object_back.has("error")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    isScreenEnabled = true;
                                                    bSubmit.setText("SUBMIT");
                                                    progressBar.setVisibility(View.GONE);
                                                    alert("Error Message", object_back.getString("error"));
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        return;
                                    }
                                    JSONObject object_kyc = new JSONObject(Prefs.get(activity, "object_kyc"));
                                    object_kyc.put("photo", new JSONArray());
                                    Prefs.set(activity, "object_kyc", object_kyc.toString());
                                    Prefs.set(activity, "object_wyre", object_back.toString());
                                }
                                // Closes the screen only after the replies were parsed and saved;
                                // every failure path returns or throws before reaching this.
                                finish();
                            } catch (Exception e) {
                                // A network or parse failure restores the button and input without
                                // showing any alert.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            isScreenEnabled = true;
                                            bSubmit.setText("SUBMIT");
                                            progressBar.setVisibility(View.GONE);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }
                    });
                    break;
                }
            }

            // Runs after every handled click, so removals and slot changes update the button
            // straight away.
            onButtonChange();
        }
    };

    public byte[] getFrontImageBytes() {
        return frontImageBytes;
    }

    public byte[] getBackImageBytes() {
        return backImageBytes;
    }

    /**
     * A null return means no passport is chosen. onButtonChange, the click handlers and
     * isPassportSelected all branch on this.
     */
    public byte[] getPassportImageBytes() {
        return passportImageBytes;
    }

    /**
     * Decides in the submit runnable whether the single passport upload or the two-step front/back
     * upload is sent.
     */
    public boolean isPassportSelected() {
        return getPassportImageBytes() != null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isScreenEnabled) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }
}
