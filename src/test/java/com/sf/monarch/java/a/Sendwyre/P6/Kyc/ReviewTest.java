package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J42: the KYC review hub, from a new account's Verify: each section sent unlocks the next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KycSteps.PictureCamera.class)
public class ReviewTest {

    @Test
    public void eachSectionSentUnlocksTheNext() throws Exception {
        Launcher launcher = KycSteps.register("Grace", "Hopper", "grace@example.com", "cobol1959");
        launcher.top().findViewById(R.id.bVerify).performClick();
        launcher.settle();
        assertEquals(MonarchPayKycP0Activity.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.bStart).performClick();
        launcher.settle();
        Activity review = launcher.top();
        assertEquals(MonarchPayKycReviewActivity.class, review.getClass());
        assertTrue(launcher.texts().containsAll(List.of("Grace", "Hopper", "grace@example.com", "Mobile Phone", "DoB", "SSN")));
        assertFalse(review.findViewById(R.id.vAddressEdit).isEnabled());

        review.findViewById(R.id.vContactEdit).performClick();
        launcher.settle();
        View screen = launcher.top().findViewById(android.R.id.content);
        KycSteps.type(screen, R.id.ePhone, "(555) 010 2030", R.id.eDOB, "1906-12-09", R.id.eSSN, "123-45-6789");
        screen.findViewById(R.id.bSave).performClick();
        launcher.settle();
        assertTrue(review.findViewById(R.id.vAddressEdit).isEnabled());
        assertFalse(review.findViewById(R.id.vPhotoEdit).isEnabled());

        review.findViewById(R.id.vAddressEdit).performClick();
        launcher.settle();
        screen = launcher.top().findViewById(android.R.id.content);
        KycSteps.type(screen, R.id.eAddress, "1 Navy Yard", R.id.eCity, "Arlington", R.id.eState, "VA", R.id.eZip, "22202");
        screen.findViewById(R.id.bSubmit).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE); // SUBMIT
        assertEquals(review, KycSteps.until(launcher, MonarchPayKycReviewActivity.class));
        assertTrue(launcher.texts().containsAll(List.of("(555) 010 2030", "1906-12-09", "1 Navy Yard", "Arlington")));
        assertTrue(review.findViewById(R.id.vPhotoEdit).isEnabled());

        review.findViewById(R.id.vPhotoEdit).performClick();
        launcher.settle();
        KycSteps.allowStorageAndCamera();
        launcher.top().findViewById(R.id.vRootPassport).performClick();
        launcher.answer(KycSteps.CAMERA);
        assertEquals(MonarchPayKycCameraActivity.class, launcher.top().getClass());
        launcher.top().findViewById(R.id.tSnap).performClick();
        launcher.settle();
        assertEquals(MonarchPayKycPhotoActivity.class, launcher.top().getClass());
        assertTrue(MonarchPayKycCameraActivity.bitmap.getHeight() > MonarchPayKycCameraActivity.bitmap.getWidth()); // turned upright
        assertEquals("REMOVE", ((TextView) launcher.top().findViewById(R.id.tPassport)).getText().toString());
        ImageView passport = launcher.top().findViewById(R.id.iPassport); // the photo taken stays on screen
        assertTrue(passport.isShown() && passport.getDrawable() != null && launcher.top().findViewById(R.id.iPassportRemove).isShown());
        launcher.top().findViewById(R.id.bSubmit).performClick();
        assertEquals(review, KycSteps.until(launcher, MonarchPayKycReviewActivity.class));
        assertTrue(review.findViewById(R.id.vBankEdit).isEnabled());

        Prefs.set(review, "object_wyre", Prefs.get(review, "object_wyre").replace("Payment method not yet submitted", "The bank was declined.")); // as the review notes a declined bank
        review.findViewById(R.id.vBankEdit).performClick();
        launcher.settle();
        assertTrue(launcher.texts().contains("The bank was declined."));
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        launcher.stack.get(launcher.stack.size() - 1).pause().resume(); // left for a moment: not told again
        launcher.settle();
        assertFalse(launcher.texts().contains("The bank was declined."));
        assertFalse(launcher.top().findViewById(R.id.vEdit).isShown()); // no bank to edit yet
        KycSteps.linkBank(launcher, launcher.top().findViewById(R.id.webView));
        JSONObject user = new JSONObject(Prefs.get(review, "object_user"));
        user.remove("password"); // as a sign-in stores the user
        Prefs.set(review, "object_user", user.toString());
        launcher.top().findViewById(R.id.bSubmit).performClick();
        assertEquals(review, KycSteps.until(launcher, MonarchPayKycReviewActivity.class));
        assertTrue(launcher.texts().containsAll(List.of("Image Selected", "Bank Selected")));
        for (int approved : new int[]{R.id.tContactApproved, R.id.tAddressApproved, R.id.tPhotoApproved, R.id.tBankApproved}) assertFalse(review.findViewById(approved).isShown()); // sent, none approved yet

        JSONArray users = Server.start().state.getJSONArray("users");
        JSONObject profile = users.getJSONObject(users.length() - 1).getJSONObject("wyre");
        assertEquals("PENDING", profile.getString("status"));
        assertEquals(1, users.getJSONObject(users.length() - 1).getJSONArray("govIds").length());
    }
}
