/*
 * Collects identity-document photos for one step of a paged KYC flow. The user can supply either
 * both sides of a driver's license or one passport image. Taps on a slot pass through a permission
 * check and a gallery-or-camera dialog. Results come back through the Listener (gallery) or
 * through onResume (camera), which reads the camera activity's static bitmap and path. Each image
 * is scaled, compressed to JPEG and stored in static byte arrays that other screens read through
 * the static getters. After every change, onButtonChange enables paging and restyles the Next
 * button only when a complete document set is present.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sf.monarch.R;
import com.util.classes.BitmapFactoryOptions;
import com.util.classes.Strings;
import com.util.extensions.FragmentX;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MonarchPayKycP4Fragment extends FragmentX {

    /**
     * iX shows a slot's preview, and iXRemove is the icon that clears that slot; it is visible
     * only while the slot holds an image.
     */
    private ImageView iFront, iBack, iPassport, iFrontRemove, iBackRemove, iPassportRemove;
    private TextView tFront, tBack, tPassport;
    /**
     * vX is the placeholder shown while a slot is empty, and vRootX is the tappable area that
     * starts picking an image for that slot.
     */
    private View vFront, vBack, vPassport, vRootFront, vRootBack, vRootPassport;

    private Button bNext;

    /**
     * Set to the current instance in init(), so the reference points at the most recently created
     * fragment.
     */
    public static Fragment fragment;

    /**
     * Static, so the stored JPEG bytes are shared by every instance and can be read through the
     * static getters without a fragment reference; null means the slot is empty.
     */
    public static byte[] frontImageBytes, backImageBytes, passportImageBytes;

    public static String fileName;

    /**
     * Receives the Uri of an image chosen from the gallery; the implementation in the listener
     * field processes it off the UI thread.
     */
    public interface Listener {
        void onImagePicked(Uri imagePath);
    }

    /**
     * Target-slot flags. Every assignment in this class sets exactly one of them true, and both
     * onResume and the listener use them to choose where a new image goes. While all are false, a
     * returned image is stored nowhere.
     */
    public boolean isFront, isBack, isPass;

    /**
     * Handles the buttons of the "SELECT OPTION" dialog built in onPermissionCheck.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                // Opens the gallery with request code 101. A missing gallery app raises
                // ActivityNotFoundException, which becomes a user alert instead of a crash.
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);
                    } catch (ActivityNotFoundException e) {
                        alert("No Photo Gallery", "No app to open or display photos on your phone. Download or enable an android gallery app.");
                    }
                    break;

                // Starts the camera screen. Its result is not delivered here but picked up in
                // onResume through MonarchPayKycCameraActivity.bitmap and string_path.
                case DialogInterface.BUTTON_NEGATIVE:
                    startActivity(new Intent(getActivity(), MonarchPayKycCameraActivity.class));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs before setupLayout, and all views are bound before onCreateView returns, so
        // onResume, which the lifecycle calls later, can safely touch them.
        View view = inflater.inflate(R.layout.activity_monarchpay_kyc_fragment4, container, false);
        init();
        setupLayout(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The non-null camera bitmap only signals that a capture is waiting. The image itself is
        // decoded again from string_path with 640 as the size argument, then compressed to JPEG at
        // quality 80.
        if (MonarchPayKycCameraActivity.bitmap != null) {
            Bitmap bitmap = BitmapFactoryOptions.decode(new File(MonarchPayKycCameraActivity.string_path), 640);
            ByteArrayOutputStream imagebytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, imagebytes);

            // The flags set by the last slot tap decide the target. If none is set, the bytes are
            // discarded but the button state is still refreshed.
            if (isFront) {
                frontImageBytes = imagebytes.toByteArray();
                iFront.setImageBitmap(bitmap);
                tFront.setText("REMOVE");
                vFront.setVisibility(View.GONE);
                iFrontRemove.setVisibility(View.VISIBLE);
            } else if (isBack) {
                backImageBytes = imagebytes.toByteArray();
                iBack.setImageBitmap(bitmap);
                tBack.setText("REMOVE");
                vBack.setVisibility(View.GONE);
                iBackRemove.setVisibility(View.VISIBLE);
            } else if (isPass) {
                passportImageBytes = imagebytes.toByteArray();
                iPassport.setImageBitmap(bitmap);
                tPassport.setText("REMOVE");
                vPassport.setVisibility(View.GONE);
                iPassportRemove.setVisibility(View.VISIBLE);
            }

            // The camera bitmap is not cleared here; it stays set until onCameraImageRelease runs,
            // for example before the next option dialog or on a remove.
            onButtonChange();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
        // Assigns the instance to the static field through this, which Java allows for static
        // members.
        this.fragment = this;
    }

    private void setupLayout(View view) {

        bNext = (Button) view.findViewById(R.id.bNext);
        bNext.setOnClickListener(onClickListener);

        iFront = (ImageView) view.findViewById(R.id.iFront);
        iBack = (ImageView) view.findViewById(R.id.iBack);
        iPassport = (ImageView) view.findViewById(R.id.iPassport);

        iFrontRemove = (ImageView) view.findViewById(R.id.iFrontRemove);
        iFrontRemove.setOnClickListener(onClickListener);
        iBackRemove = (ImageView) view.findViewById(R.id.iBackRemove);
        iBackRemove.setOnClickListener(onClickListener);
        iPassportRemove = (ImageView) view.findViewById(R.id.iPassportRemove);
        iPassportRemove.setOnClickListener(onClickListener);

        tFront = (TextView) view.findViewById(R.id.tFront);
        tBack = (TextView) view.findViewById(R.id.tBack);
        tPassport = (TextView) view.findViewById(R.id.tPassport);

        vFront = view.findViewById(R.id.vFront);
        vBack = view.findViewById(R.id.vBack);
        vPassport = view.findViewById(R.id.vPassport);

        vRootFront = view.findViewById(R.id.vRootFront);
        vRootFront.setOnClickListener(onClickListener);
        vRootBack = view.findViewById(R.id.vRootBack);
        vRootBack.setOnClickListener(onClickListener);
        vRootPassport = view.findViewById(R.id.vRootPassport);
        vRootPassport.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The three remove branches follow one pattern: clear the bytes and preview, hide
                // the remove icon, reset the label, show the placeholder, and clear any pending
                // camera bitmap so onResume cannot restore the removed image.
                case R.id.iFrontRemove: // DRIVE LICENSE FRONT
                    frontImageBytes = null;
                    iFront.setImageBitmap(null);
                    iFrontRemove.setVisibility(View.GONE);
                    tFront.setText("No File Selected");
                    vFront.setVisibility(View.VISIBLE);
                    onCameraImageRelease();
                    break;
                case R.id.iBackRemove: // DRIVE LICENSE BACK
                    backImageBytes = null;
                    iBack.setImageBitmap(null);
                    iBackRemove.setVisibility(View.GONE);
                    tBack.setText("No File Selected");
                    vBack.setVisibility(View.VISIBLE);
                    onCameraImageRelease();
                    break;
                case R.id.iPassportRemove: // PASSPORT
                    passportImageBytes = null;
                    iPassport.setImageBitmap(null);
                    iPassportRemove.setVisibility(View.GONE);
                    tPassport.setText("No File Selected");
                    vPassport.setVisibility(View.VISIBLE);
                    onCameraImageRelease();
                    break;
                case R.id.vRootFront:
                    // A license side and a passport are mutually exclusive. If a passport is
                    // stored, the user must confirm its removal before the front slot is picked;
                    // answering NO leaves everything as it was and starts no pick.
                    if (getPassportImageBytes() != null) {
                        AlertDialog.Builder builder;
                        builder = alertBuilder();
                        // The dialog is sized to 0.9 of screenWidth(), so a value of 1080 gives a
                        // width of 972.
                        builder.setTitle("REMOVE PASSPORT")
                                .setMessage("Do you want to remove passport image?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        passportImageBytes = null;
                                        iPassport.setImageBitmap(null);
                                        iPassportRemove.setVisibility(View.GONE);
                                        tPassport.setText("No File Selected");
                                        vPassport.setVisibility(View.VISIBLE);
                                // Flags are set before onPermissionCheck, because the picked or
                                // captured image is routed by them later.
                                isFront = true; isBack = false; isPass = false;
                                onPermissionCheck();
                                        onButtonChange();
                                        onCameraImageRelease();
                                    }
                                })
                                .setNegativeButton("NO", null)
                                .show().getWindow().setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        isFront = true; isBack = false; isPass = false;
                        onPermissionCheck();
                    }
                    break;
                case R.id.vRootBack:
                    // Same passport-removal guard as the front slot, but the confirmed pick
                    // targets the back side.
                    if (getPassportImageBytes() != null) {
                        AlertDialog.Builder builder;
                        builder = alertBuilder();
                        builder.setTitle("REMOVE PASSPORT")
                                .setMessage("Do you want to remove passport image?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        passportImageBytes = null;
                                        iPassport.setImageBitmap(null);
                                        iPassportRemove.setVisibility(View.GONE);
                                        tPassport.setText("No File Selected");
                                        vPassport.setVisibility(View.VISIBLE);
                isFront = false; isBack = true; isPass = false;
                                        onPermissionCheck();
                                        onButtonChange();
                                        onCameraImageRelease();
                                    }
                                })
                                .setNegativeButton("NO", null)
                                .show().getWindow().setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        isFront = false; isBack = true; isPass = false;
                        onPermissionCheck();
                    }
                    break;
                case R.id.vRootPassport:
                    // Passport taps check the reverse case. With no passport stored but any
                    // license side present, confirming removes both license sides before picking.
                    // With a passport already stored, the tap simply picks a replacement passport.
                    if (getPassportImageBytes() == null) {
                        // One license side is enough to trigger the prompt; for example, front set
                        // and back null still asks.
                        if (frontImageBytes != null || backImageBytes != null) {
                            AlertDialog.Builder builder;
                            builder = alertBuilder();
                            builder.setTitle("REMOVE DRIVERS LICENSE")
                                    .setMessage("Do you want to remove drive license image?")
                                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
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
                isFront = false; isBack = false; isPass = true;
                                            onPermissionCheck();
                                            onButtonChange();
                                            onCameraImageRelease();
                                        }
                                    })
                                    .setNegativeButton("NO", null)
                                    .show().getWindow().setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

                        } else {
                            isFront = false; isBack = false; isPass = true;
                            onPermissionCheck();
                        }
                    } else {
                        isFront = false; isBack = false; isPass = true;
                        onPermissionCheck();
                    }
                    break;
                // Paging is enabled and the pager moved to item 4 first. The onButtonChange call
                // after the switch then sets paging again according to the stored images.
                case R.id.bNext:
                    MonarchPayKycPagerActivity.viewPager.setPagingEnabled(true);
                    MonarchPayKycPagerActivity.viewPager.setCurrentItem(4);
                    break;
            }
            // Runs after every branch, including the dialog branches, before the user answers. The
            // YES handlers call onButtonChange again once their changes are made.
            onButtonChange();
        }
    };

    /**
     * Shows the gallery-or-camera choice only when storage write, storage read and camera
     * permissions are all granted. Otherwise it requests all three together with request code 99,
     * and no dialog appears in that call.
     */
    public void onPermissionCheck() {
        try {
            int permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheck3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

            if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED && permissionCheck3 == PackageManager.PERMISSION_GRANTED) {

                // Clears any earlier camera capture, so onResume handles only a capture made after
                // this choice.
                onCameraImageRelease();

                AlertDialog.Builder builder;
                builder = alertBuilder();
                builder.setTitle("SELECT OPTION")
                        .setMessage("Snap a photo or choose from gallery?")
                        .setPositiveButton("PHOTO GALLERY", dialogClickListener)
                        .setNegativeButton("CAMERA", dialogClickListener)
                        .show().getWindow().setLayout((int) (screenWidth() * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 99);
            }
        } catch (Exception e) {
            // Exceptions are logged with an empty tag. A message naming a missing Intent handler
            // is turned into the gallery alert; all other exceptions are only logged.
            Log.e("", "::_ exception " + e.toString());
            if (e.toString().contains("No Activity found to handle Intent")) {
                alert("No Photo Gallery", "No app to open or display photos on your phone. Download or enable an android gallery app.");
            }
        }
    }

    /**
     * Completion rule: a passport alone, or both license sides, enables paging and the gradient
     * button. For example, front set with back and passport null gives disabled paging and the
     * dark button.
     */
    public void onButtonChange() {
        if (getPassportImageBytes() == null) {
            if (frontImageBytes != null && backImageBytes != null) {
                MonarchPayKycPagerActivity.viewPager.setPagingEnabled(true);
                bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
            } else {
                MonarchPayKycPagerActivity.viewPager.setPagingEnabled(false);
                bNext.setBackgroundResource(R.drawable.rectangle_black_49434c_rounded);
            }
        } else {
            MonarchPayKycPagerActivity.viewPager.setPagingEnabled(true);
            bNext.setBackgroundResource(R.drawable.gradient_dc9e0f_623700);
        }
    }

    /**
     * Resets the camera activity's static bitmap, which is the only condition onResume tests
     * before consuming a capture.
     */
    public void onCameraImageRelease() {
        if (MonarchPayKycCameraActivity.bitmap != null) {
            MonarchPayKycCameraActivity.bitmap = null;
        }
    }

    /**
     * Returns the static bytes directly, so callers see null while the slot is empty.
     */
    public static byte[] getFrontImageBytes() {
        return frontImageBytes;
    }

    public static byte[] getBackImageBytes() {
        return backImageBytes;
    }

    public static byte[] getPassportImageBytes() {
        return passportImageBytes;
    }

    /**
     * True whenever passport bytes are stored. Under the exclusivity kept by the click handlers,
     * this marks the passport path as chosen over the license path.
     */
    public static boolean isPassportSelected() {
        return getPassportImageBytes() != null;
    }

    /**
     * Processes a gallery pick in the background: it resolves a file path, decodes, corrects
     * rotation from EXIF, compresses, stores the bytes, then updates the preview on the UI thread.
     */
    public Listener listener = new Listener() {
        @Override
        public void onImagePicked(Uri imagePath) {
            // Copies the flags into final locals, which the anonymous Runnables need. A later tap
            // that changes the fields cannot then redirect this image.
            final boolean front = isFront, back = isBack, pass = isPass;
            try {
                // AsyncTask.execute runs the Runnable on AsyncTask's serial executor, so decoding
                // and compression stay off the UI thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception in this block is logged. A failure before compression
                        // leaves all three slots and the previews unchanged.
                        try {
                            sleep(1);

                            Uri uri = imagePath;

                            // Converts the content Uri to a file path, because both the decoder
                            // and ExifInterface here take a path.
                            String file_path = Strings.uriToPath(uri, getContext());

                            Bitmap bitmap = BitmapFactoryOptions.decode(new File(file_path), 640);

                            // Reads the orientation tag from the original file; the decoded bitmap
                            // does not carry EXIF data.
                            ExifInterface exif = new ExifInterface(file_path);
                            int orientation = exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            // Maps the tag to degrees. Any tag other than the three rotations,
                            // including mirrored ones and a missing tag (which defaults to
                            // NORMAL), leaves 0 and skips the rotation.
                            int rotationAngle = 0;
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                                rotationAngle = 90;
                            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                                rotationAngle = 180;
                            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                                rotationAngle = 270;

                            // A 90 or 270 rotation swaps the dimensions, so a 640×480 bitmap
                            // becomes 480×640. The true filter argument smooths the resampling.
                            if (rotationAngle != 0){
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rotationAngle);
                                Bitmap bitmap_ = bitmap;
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                // Once the rotated copy replaces it, the unrotated bitmap is
                                // recycled to free its pixel memory.
                                bitmap_.recycle();
                                bitmap_ = null;
                            }

                            // JPEG at quality 80 is the same encoding used for camera captures in
                            // onResume, so both sources produce comparable bytes.
                            ByteArrayOutputStream imagebytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, imagebytes);

                            // The flags are captured when the pick arrives, so the stored bytes
                            // and the preview go to the same slot.
                            if (front) {
                                frontImageBytes = imagebytes.toByteArray();
                            } else if (back) {
                                backImageBytes = imagebytes.toByteArray();
                            } else if (pass) {
                                passportImageBytes = imagebytes.toByteArray();
                            }

                            // Copied into a new local because bitmap is reassigned above and so
                            // cannot be captured by the inner Runnable.
                            Bitmap finalBitmap = bitmap;
                            // View changes must run on the UI thread, while the byte fields above
                            // were written from the background thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (front) {
                                        iFront.setImageBitmap(finalBitmap);
                                        tFront.setText("REMOVE");
                                        vFront.setVisibility(View.GONE);
                                        iFrontRemove.setVisibility(View.VISIBLE);
                                    } else if (back) {
                                        iBack.setImageBitmap(finalBitmap);
                                        tBack.setText("REMOVE");
                                        vBack.setVisibility(View.GONE);
                                        iBackRemove.setVisibility(View.VISIBLE);
                                    } else if (pass) {
                                        iPassport.setImageBitmap(finalBitmap);
                                        tPassport.setText("REMOVE");
                                        vPassport.setVisibility(View.GONE);
                                        iPassportRemove.setVisibility(View.VISIBLE);
                                    }
                                    // Recomputes the Next state only after the new preview is
                                    // shown.
                                    onButtonChange();
                                }
                            });
                        } catch (Exception e) {
                            // Any failure from path resolution through posting the UI update is
                            // logged here, and the pick is otherwise dropped silently.
                            Log.e("", "::_ onImagePicked load exception " + e.toString());
                        }
                    }
                });
            } catch (Exception e) {
                // Catches only failures raised while submitting the task; errors inside the task
                // are handled by the inner catch.
                Log.e("", "::_ onImagePicked exception " + e.toString());
            }
        }
    };

}
