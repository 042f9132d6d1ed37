package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.P5.RegisterActivity;
import com.sf.monarch.java.a.Sendwyre.P5.RegisterFinishActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.Launcher;
import stub.Server;

/** The KYC tests' shared steps, and what the phone does for them: its gallery and the bank page. */
public class KycSteps {

    /** The stand-in up, and the register screen, reached by its manifest entry, filled in and sent. */
    public static Launcher register(String first, String last, String email, String password) throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        View register = launcher.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).findViewById(android.R.id.content);
        type(register, R.id.eFName, first, R.id.eLName, last, R.id.eEmail, email, R.id.ePassword, password, R.id.ePassword2, password);
        register.findViewById(R.id.bRegister).performClick();
        until(launcher, RegisterFinishActivity.class);
        return launcher;
    }

    /** The view of the pager's page of that class. */
    public static View page(Activity pager, Class<? extends Fragment> type) {
        for (Fragment fragment : ((FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** A photo of a document, as a JPEG file the gallery holds. */
    public static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), jpeg());
        return file;
    }

    /** A picture of a document, in JPEG. */
    public static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new java.awt.Color(40, 90, 160));
        graphics.fillRect(0, 0, 800, 500);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The user has let the app use storage and the camera. */
    public static void allowStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Each field of the screen, by id, given its text: type(screen, R.id.a, "text a", R.id.b, "text b"...). */
    public static void type(View screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    /** The gallery app, asked to pick, hands back the photo as the media store lists it. */
    public static void pickFromGallery(Launcher launcher, Activity asker, File photo) throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo));
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        shadowOf(asker).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK, new Intent().setData(picked));
        launcher.settle();
    }

    /** The media store holding one photo, id 42: its document id, and its file by id. */
    static class Gallery extends ContentProvider {
        final File photo;

        Gallery(File photo) { this.photo = photo; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (selection == null) return cursor(new String[]{"document_id"}, "image:" + uri.getLastPathSegment());
            return "42".equals(args[0]) ? cursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, "42", photo.getPath()) : cursor(new String[]{});
        }

        static Cursor cursor(String[] columns, Object... row) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (row.length > 0) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The bank page (assets/index.html) filled in and sent: WebView here runs no script, so its
     * call of the MonarchPay bridge is made as the page makes it, from the bridge's own thread.
     */
    public static void linkBank(Launcher launcher, WebView webView) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("MonarchPay");
        String token = new JSONObject().put("name", "Ada Lovelace").put("routingNumber", "021000021").put("accountNumber", "000123456789").put("accountType", "CHECKING").toString();
        Thread page = new Thread(() -> {
            try { bridge.getClass().getMethod("bankSession", String.class).invoke(bridge, token); } catch (Exception e) { throw new RuntimeException(e); }
        });
        page.start();
        page.join();
        launcher.settle();
    }

    /** Settles until the screen of that class is in front (the app waits between its steps). */
    public static Activity until(Launcher launcher, Class<? extends Activity> screen) throws Exception {
        for (int i = 0; i < 5 && launcher.top().getClass() != screen; i++) launcher.settle();
        return launcher.top();
    }

    /** The phone's camera, held upright: the picture taken is its sensor's landscape frame, EXIF orientation 6 (turn 90°). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                byte[] picture = jpeg(), exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                        0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0}; // APP1: one entry, Orientation = 6
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(picture, 0, 2);
                out.write(exif);
                out.write(picture, 2, picture.length - 2);
                jpeg.onPictureTaken(out.toByteArray(), null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static final int GALLERY = DialogInterface.BUTTON_POSITIVE, CAMERA = DialogInterface.BUTTON_NEGATIVE;
}
