package com.sf.monarch.java.a.Sendwyre.P5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.P6.Kyc.KycSteps;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Launcher;
import stub.Server;

/** J40: the register screen, reached by its manifest entry, makes the account and signs it in; the account signs in again later. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void anAccountIsMadeWithAnOpenProfile() throws Exception {
        Launcher launcher = KycSteps.register("Grace", "Hopper", "grace@example.com", "cobol1959");

        assertEquals(RegisterFinishActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("grace@example.com"));
        JSONObject user = new JSONObject(Prefs.get(launcher.top(), "object_user"));
        assertEquals("Grace", user.getString("fName"));
        JSONArray users = Server.start().state.getJSONArray("users");
        JSONObject account = users.getJSONObject(users.length() - 1);
        assertEquals("grace@example.com", account.getString("email"));
        assertEquals(user.getString("session"), account.getJSONArray("sessions").getString(0));
        JSONObject wyre = new JSONObject(Prefs.get(launcher.top(), "object_wyre"));
        assertEquals("OPEN", wyre.getString("status"));
        assertEquals(8, wyre.getJSONArray("profileFields").length());

        // signed out on the wallet's Profile, the account signs in again on the sign-in panel (J35)
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        main.findViewById(R.id.tab5).performClick();
        launcher.settle();
        main.findViewById(R.id.bSignOut).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        main.fragmentTag("WalletFragment").getView().findViewById(R.id.vInterest).performClick();
        launcher.settle();
        Steps.typeSignIn(launcher, "grace@example.com", "cobol1959");
        assertTrue(launcher.texts().contains("Login Successful"));
        assertEquals("grace@example.com", new JSONObject(Prefs.get(main, "object_user")).getString("email"));
    }

    @Test
    public void mismatchedPasswordsMakeNoAccount() throws Exception { // the passwords must match, not only be filled in
        Server.start();
        Launcher launcher = new Launcher();
        View register = launcher.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).findViewById(android.R.id.content);
        KycSteps.type(register, R.id.eFName, "Grace", R.id.eLName, "Hopper", R.id.eEmail, "grace.hopper@example.com", R.id.ePassword, "cobol1959", R.id.ePassword2, "cobol1960");
        register.findViewById(R.id.bRegister).performClick();
        launcher.settle();

        assertTrue(launcher.texts().toString(), launcher.texts().contains("Passwords do not match."));
        assertEquals(RegisterActivity.class, launcher.top().getClass());
        JSONArray users = Server.start().state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) assertNotEquals("grace.hopper@example.com", users.getJSONObject(i).optString("email"));
    }
}
