/*
 * Runs a full-screen camera preview, captures one still picture, turns it upright, saves it as a
 * JPEG in app-private storage, and publishes it through three static fields before closing.
 * onCreate wires the views and the surface callback, then checks permissions. Either the
 * permission result or the delayed run in setupPermission opens the camera, attaches it to the
 * holder stored by surfaceCreated, and sets the display orientation or preview size from the
 * screen rotation. An orientation listener keeps mOrientation in one of four buckets, and a
 * shutter tap freezes it into onClickOrientation for the picture callback. onPause releases the
 * camera and onResume reopens it through the same permission path.
 */
package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sf.monarch.R;
import com.util.extensions.ActivityX;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MonarchPayKycCameraActivity extends ActivityX {

    /**
     * Four device-orientation buckets written by onOrientationChanged and read by the switch in
     * pictureCallback. mOrientation starts at -1, which matches no bucket, so a tap before the
     * first sensor reading makes the "0" EXIF branch apply no rotation.
     */
    final private static int ORIENTATION_PORTRAIT_NORMAL = 1;
    final private static int ORIENTATION_PORTRAIT_INVERTED = 2;
    final private static int ORIENTATION_LANDSCAPE_NORMAL = 3;
    final private static int ORIENTATION_LANDSCAPE_INVERTED = 4;

    private Activity activity;
    private SurfaceView surfaceView;
    /**
     * surfaceHolder comes from setupSurfaceView. _surfaceHolder is the holder handed to
     * surfaceCreated, and it is the one the camera draws the preview on.
     */
    private SurfaceHolder surfaceHolder, _surfaceHolder;
    private Camera camera;
    /**
     * Surface size recorded by surfaceChanged, used as the preview size only when the screen
     * rotation is 90 or 180.
     */
    private int _width, _height;

    private int mOrientation = -1;
    /**
     * Snapshot of mOrientation taken at the moment of the tap, because the picture callback runs
     * later and the phone may have moved by then.
     */
    private int onClickOrientation = ORIENTATION_PORTRAIT_NORMAL;

    private TextView tSnap;
    /**
     * Blocks a second takePicture while a capture is pending. It is reset after a successful
     * save, after a failed capture, or when the camera is released on pause.
     */
    private boolean isSnap = false;
    /**
     * Set only when onPause actually released an open camera, so onResume reopens the camera after
     * a real pause but not on the first resume after onCreate.
     */
    private boolean cameraReleasedOnPause = false;
    /**
     * Capture results stored as statics so other code can read them after this screen finishes.
     * They outlive the instance and are overwritten by each successful capture.
     */
    public static Bitmap bitmap;
    public static String string_path;
    public static byte[] imageBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monarchpay_kyc_camera);
        portraitMode();

        // init must run before setupPermission, which uses activity as the Context for the
        // permission checks; setupSurfaceView registers the callback that will supply
        // _surfaceHolder to the camera.
        init();
        setupLayout();
        setupSurfaceView();
        setupPermission();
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

        // SETUP ORIENTATION EVENT LISTENER
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(MonarchPayKycCameraActivity.this) {

                @Override
                public void onOrientationChanged(int orientation) {
                    // Degrees map to buckets: 315..359 and 0..44 portrait normal, 225..314
                    // landscape normal, 135..224 portrait inverted, and the rest, 45..134,
                    // landscape inverted. A reading of -1, reported when the device lies flat, is
                    // below 45 and counts as portrait normal; for example, 300 gives landscape
                    // normal.
                    if (orientation >= 315 || orientation < 45) {
                        if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                            mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                        }
                    } else {
                        if (orientation < 315 && orientation >= 225) {
                            if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                            }
                        } else {
                            if (orientation < 225 && orientation >= 135) {
                                if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                    mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                                }
                            } else {
                                if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                    mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                                }
                            }
                        }
                    }
                }
            };
        }

        // Without an orientation sensor the listener stays off and mOrientation keeps its last
        // value, -1 if no reading ever came.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        // Reopens the camera released in onPause. The flag is cleared first so that a later resume
        // does not reopen it a second time.
        if (cameraReleasedOnPause) {
            cameraReleasedOnPause = false;
            setupPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is released on every pause. isSnap is reset so that a capture left pending
        // when the screen paused cannot block the shutter after resume.
        if (camera != null) {
            camera.release();
            camera = null;
            isSnap = false;
            cameraReleasedOnPause = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mOrientationEventListener.disable();

        // Release Camera
        if (camera != null) {
            camera.release();
            camera = null;
        }

        if (surfaceView != null) {
            surfaceView = null;
        }

        if (surfaceHolder != null) {
            surfaceHolder = null;
        }
    }

    private void init() {

        activity = MonarchPayKycCameraActivity.this;

    }

    private void setupLayout() {

        tSnap = findViewById(R.id.tSnap);
        tSnap.setOnClickListener(onClickListener);

        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(onClickListener);

    }

    /**
     * The focus result is ignored; a tap on the preview only triggers a focus pass.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    /**
     * Runs once per capture with the JPEG bytes. It decodes them, turns the picture upright,
     * writes a quality-60 JPEG into app-private storage, publishes the result and closes the
     * screen. On an exception the partial file is removed, isSnap is cleared and the preview is
     * restarted, so the shutter can be tapped again.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // Declared outside the try so the catch block can close the stream and delete the
            // partial file.
            File file = null;
            FileOutputStream fileOutputStream = null;
            try {

                // Named by the current time in milliseconds, so each capture gets its own file in
                // getFilesDir().
                String mImageName = System.currentTimeMillis() + ".jpg";
                file = new File(getFilesDir(), mImageName);
                fileOutputStream = new FileOutputStream(file);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // RGB_565 stores 2 bytes per pixel instead of 4, halving the memory needed to
                // decode a full-size photo.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                ExifInterface exif;
                // EXIF is read from the same JPEG bytes as the decode, since the decoded Bitmap
                // carries no orientation.
                exif = new ExifInterface(new ByteArrayInputStream(data));

                // By the EXIF standard, 6 means rotate 90 degrees clockwise, 8 means 270 and 3
                // means 180. A missing tag yields null, which matches none of these, so the
                // picture is kept as decoded. "0" falls back to the device orientation at the tap.
                if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    bmp = rotate(bmp, 90);
                } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    bmp = rotate(bmp, 270);
                } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    bmp = rotate(bmp, 180);
                } else if ("0".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {

                    // Example: a phone held upright gives portrait normal, and the landscape
                    // sensor image is rotated 90 degrees. Landscape normal is already upright, and
                    // -1 matches no case, so neither is rotated.
                    switch (onClickOrientation) {
                        case ORIENTATION_PORTRAIT_NORMAL:
                            bmp = rotate(bmp, 90);
                            break;

                        case ORIENTATION_PORTRAIT_INVERTED:
                            bmp = rotate(bmp, -90);
                            break;

                        case ORIENTATION_LANDSCAPE_NORMAL:
                            break;

                        case ORIENTATION_LANDSCAPE_INVERTED:
                            bmp = rotate(bmp, 180);
                            break;
                    }
                }

                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Compressed into memory, then written to the file. Quality 60 trades detail for a
                // smaller file.
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                // Kept so callers get exactly the bytes written to the file without reading it
                // back.
                imageBytes = outputStream.toByteArray();
                fileOutputStream.write(imageBytes);
                fileOutputStream.close();
                // Path and rotated bitmap are published only after the write and close succeed, so
                // a failed capture leaves the previous results in place.
                string_path = file.getPath();
                bitmap = bmp;

                isSnap = false;
                finish();

            } catch (Exception e) {
                Log.e("", "::_ pictureCallBack " + e.toString());
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (file != null) {
                    file.delete();
                }
                isSnap = false;
                try {
                    // takePicture stops the preview, so it is restarted here to give the user a
                    // live view for another try.
                    camera.startPreview();
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Only records the holder and the size. The camera is opened elsewhere and relies on
     * surfaceCreated having run before it uses _surfaceHolder.
     */
    SurfaceHolder.Callback surfaceCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("", "::_ surfaceCreated " + holder);

            // Save _surfaceHolder
            _surfaceHolder = holder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("", "::_ surfaceChanged " + holder + " " + format + " " + width + " " + height);

            // Save dimension
            _width = width;
            _height = height;

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    private void setupSurfaceView() {

        Log.e("", "::_ setupSurfaceView ");

        try {
            surfaceView = findViewById(R.id.surfaceView);

            // Get SurfaceHolder
            surfaceHolder = surfaceView.getHolder();

            // INITIAL
            surfaceHolder.addCallback(surfaceCallBack);
            // Required for camera preview surfaces on older platform versions; newer ones set it
            // on their own.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        } catch (Exception error) {
            Log.e("", "::_ setupSurfaceView exception " + error.toString());
        }

    }

    /**
     * If either camera or write-storage permission is missing, all three permissions are requested
     * under code 99, and the answer arrives in onRequestPermissionsResult. Otherwise the camera is
     * opened after a short delay.
     */
    private void setupPermission() {

        // INITIAL : PERMISSION
        boolean flagCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean flagWriteStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;


        if (!flagCamera) {

            // REQUEST PERMISSION
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 99);

        } else if (!flagWriteStorage) {

            // REQUEST PERMISSION
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 99);

        } else { // RUN

            // Waits via sleep(350) on a background thread, then does all camera work on the UI
            // thread. The delay gives the surface time to be created, since the preview needs
            // _surfaceHolder.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    sleep(350);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Log.e("", "::_ onRequestPermissionsResult ");

                                // OPEN "CAMERA"
                                camera = getCameraInstance();

                                // SETUP "_surfaceHolder"
                                camera.setPreviewDisplay(_surfaceHolder);

                                // START PREVIEW "CAMERA"
                                camera.startPreview();


                            } catch (Exception e) {
                                Log.e("", "::_ surfaceCreated exception " + e.getMessage());
                                camera = null;
                            }


                            // STOP
                            try {
                                // The preview is stopped before the parameters and display
                                // orientation change, then started again below.
                                camera.stopPreview();
                            } catch (Exception error) {
                            }


                            // START
                            try {

                                // Rotation 0 sets display orientation 90 so the sensor's landscape
                                // image shows upright in portrait, and rotation 270 sets 180.
                                // Rotations 90 and 180 instead set the preview size to the surface
                                // size recorded by surfaceChanged.
                                Camera.Parameters parameters = camera.getParameters();
                                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                int rotation = windowManager.getDefaultDisplay().getRotation();

                                Log.e("", "::_ rotation " + rotation);

                                if (rotation == Surface.ROTATION_0) {

                                    // SCREEN PORTRAIT
                                    camera.setDisplayOrientation(90);

                                }

                                if (rotation == Surface.ROTATION_90) {

                                    // SCREEN LANDSCAPE

                                    // UPDATE "parameters"
                                    parameters.setPreviewSize(_width, _height);

                                }

                                if (rotation == Surface.ROTATION_180) {

                                    // SCREEN PORTRAIT

                                    // UPDATE "parameters"
                                    parameters.setPreviewSize(_width, _height);

                                }

                                if (rotation == Surface.ROTATION_270) {

                                    // SCREEN LANDSCAPE
                                    camera.setDisplayOrientation(180);

                                }

                                Log.e("", "::_ _else _surfaceHolder " + _surfaceHolder);

                                // UPDATE "parameters"
                                camera.setParameters(parameters);

                                // SETUP "_surfaceHolder"
                                camera.setPreviewDisplay(_surfaceHolder);

                                // START PREVIEW
                                camera.startPreview();


                            } catch (Exception error) {
                                Log.e("", "::_ surfaceChanged Error starting camera preview: " + error.getMessage());
                            }
                        }
                    });
                }
            });

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Repeats the open, stop, configure and start sequence of setupPermission, but runs at once,
     * without the delay.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // 99 is the only code handled, matching both request calls in setupPermission.
            case 99: {

                // Proceeds only when the first result, camera, is granted.
                // A camera refusal closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Log.e("", "::_ onRequestPermissionsResult ");

                        // OPEN "CAMERA"
                        camera = getCameraInstance();

                        // SETUP "_surfaceHolder"
                        camera.setPreviewDisplay(_surfaceHolder);

                        // START PREVIEW "CAMERA"
                        camera.startPreview();


                    } catch (Exception e) {
                        Log.e("", "::_ surfaceCreated exception " + e.getMessage());
                        camera = null;
                    }


                    // STOP
                    try {
                        camera.stopPreview();
                    } catch (Exception error) {
                    }


                    // START
                    try {

                        // Same rotation rules as in setupPermission: 0 gives display orientation
                        // 90, 270 gives 180, and 90 or 180 set the preview size from _width and
                        // _height.
                        Camera.Parameters parameters = camera.getParameters();
                        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        int rotation = windowManager.getDefaultDisplay().getRotation();

                        Log.e("", "::_ rotation " + rotation);

                        if (rotation == Surface.ROTATION_0) {

                            // SCREEN PORTRAIT
                            camera.setDisplayOrientation(90);

                        }

                        if (rotation == Surface.ROTATION_90) {

                            // SCREEN LANDSCAPE

                            // UPDATE "parameters"
                            parameters.setPreviewSize(_width, _height);

                        }

                        if (rotation == Surface.ROTATION_180) {

                            // SCREEN PORTRAIT

                            // UPDATE "parameters"
                            parameters.setPreviewSize(_width, _height);

                        }

                        if (rotation == Surface.ROTATION_270) {

                            // SCREEN LANDSCAPE
                            camera.setDisplayOrientation(180);

                        }



                        // UPDATE "parameters"
                        camera.setParameters(parameters);

                        // SETUP "_surfaceHolder"
                        camera.setPreviewDisplay(_surfaceHolder);

                        // START PREVIEW
                        camera.startPreview();


                    } catch (Exception error) {
                        Log.e("", "::_ surfaceChanged Error starting camera preview: " + error.getMessage());
                    }

                } else {

                    finish();

                }

                return;
            }
        }
    }

    /**
     * Null until the first onResume creates it.
     */
    OrientationEventListener mOrientationEventListener;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {


                case R.id.iExit: {
                    onBackPressed();
                }
                break;


                case R.id.tSnap: {

                    // Captures only when no capture is pending and a camera is open. The
                    // orientation is frozen now for use in pictureCallback.
                    if (!isSnap && camera != null) {
                        isSnap = true;
                        onClickOrientation = mOrientation;
                        // Shutter and raw callbacks are null, so only the JPEG callback runs.
                        camera.takePicture(null, null, pictureCallback);

                    }

                }
                break;


                case R.id.surfaceView: {
                    if (camera != null) {
                        camera.autoFocus(autoFocusCallback);
                    }
                }
                break;


            }

        }
    };

    /**
     * Builds a rotated, filtered copy and recycles the source, so callers must use the returned
     * bitmap. Example: a 4000x3000 image turned 90 degrees comes back as 3000x4000. On
     * OutOfMemoryError the original, unrecycled bitmap is returned unrotated.
     */
    private Bitmap rotate(Bitmap bitmap, int degree) {
        Bitmap mutableBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);

            mutableBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            bitmap.recycle();

            return mutableBitmap;
        } catch (OutOfMemoryError ee) {
            ee.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Camera.open() opens the first back-facing camera. Any exception, such as the camera being
     * held by another app, yields null instead.
     */
    public static Camera getCameraInstance() {
        try {
            return Camera.open();
        } catch (Exception e) {
        }
        return null;
    }

}
