package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J41: the KYC wizard, reached by its manifest entry: five pages, the confirm screen, then all of it sent. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Test
    public void theWizardRegistersAndSubmitsEverySection() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        Activity pager = launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MonarchPayKycPagerActivity.class));
        View page = KycSteps.page(pager, MonarchPayKycP1Fragment.class);
        KycSteps.type(page, R.id.eFName, "Ada", R.id.eLName, "King", R.id.eEmail, "ada.king@example.com",
                R.id.ePhone, "(555) 010 2030", R.id.ePassword, "analytical", R.id.ePassword2, "analytical");
        page.findViewById(R.id.btNext).performClick();
        page = KycSteps.page(pager, MonarchPayKycP2Fragment.class);
        KycSteps.type(page, R.id.eAddress, "12 St James's Square", R.id.eCity, "Austin", R.id.eState, "TX", R.id.eZip, "73301");
        page.findViewById(R.id.btNext).performClick();
        page = KycSteps.page(pager, MonarchPayKycP3Fragment.class);
        KycSteps.type(page, R.id.eDOB, "1985-12-10", R.id.eSSN, "123-45-6789");
        page.findViewById(R.id.btNext).performClick();
        launcher.settle();
        assertEquals(3, MonarchPayKycPagerActivity.viewPager.getCurrentItem());

        page = KycSteps.page(pager, MonarchPayKycP4Fragment.class);
        KycSteps.allowStorageAndCamera();
        assertFalse(page.findViewById(R.id.iPassportRemove).isShown());
        page.findViewById(R.id.vRootPassport).performClick();
        launcher.answer(KycSteps.GALLERY);
        KycSteps.pickFromGallery(launcher, pager, KycSteps.photo("passport.jpg"));
        assertEquals("REMOVE", ((TextView) page.findViewById(R.id.tPassport)).getText().toString());
        ImageView passport = page.findViewById(R.id.iPassport); // the picked photo stays on screen, with its remove button
        assertTrue(passport.isShown() && passport.getDrawable() != null && page.findViewById(R.id.iPassportRemove).isShown());
        page.findViewById(R.id.bNext).performClick();
        launcher.settle();

        page = KycSteps.page(pager, MonarchPayKycP5Fragment.class);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(pager.findViewById(R.id.vSave).isShown());
        KycSteps.linkBank(launcher, webView);
        assertTrue(pager.findViewById(R.id.vSave).isShown());
        page.findViewById(R.id.bNext).performClick();
        launcher.settle();

        assertEquals(MonarchPayKycP6ConfirmActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().containsAll(List.of("Ada", "King", "(555) 010 2030", "Austin", "1985-12-10", "Passport Image Selected")));
        launcher.top().findViewById(R.id.bSubmit).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE); // "Yes"
        assertEquals(MonarchPayKycP7FinishActivity.class, KycSteps.until(launcher, MonarchPayKycP7FinishActivity.class).getClass());

        JSONArray users = server.state.getJSONArray("users");
        JSONObject account = users.getJSONObject(users.length() - 1);
        assertEquals("ada.king@example.com", account.getString("email"));
        assertEquals("PENDING", account.getJSONObject("wyre").getString("status"));
        assertEquals(1, account.getJSONArray("govIds").length());
        JSONObject method = account.getJSONObject("sendwyre").getJSONObject("paymentMethods").getJSONObject(account.getString("paymentMethod"));
        assertEquals("CHECKING 6789", method.getString("name"));
        assertEquals(method.getString("id"), new JSONObject(Prefs.get(pager, "object_payment")).getString("id"));
        assertEquals("PENDING", new JSONObject(Prefs.get(pager, "object_wyre")).getString("status"));
    }
}
