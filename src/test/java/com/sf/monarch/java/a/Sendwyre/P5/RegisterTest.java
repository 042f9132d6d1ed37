package com.sf.monarch.java.a.Sendwyre.P5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sf.monarch.R;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Launcher;
import stub.Server;

/** J40: the register screen, reached by its manifest entry, makes the account and signs it in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void anAccountIsMadeWithAnOpenProfile() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        Activity register = launcher.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        ((EditText) register.findViewById(R.id.eFName)).setText("Grace");
        ((EditText) register.findViewById(R.id.eLName)).setText("Hopper");
        ((EditText) register.findViewById(R.id.eEmail)).setText("grace@example.com");
        ((EditText) register.findViewById(R.id.ePassword)).setText("cobol1959");
        ((EditText) register.findViewById(R.id.ePassword2)).setText("cobol1959");
        register.findViewById(R.id.bRegister).performClick();
        launcher.settle();

        assertEquals(RegisterFinishActivity.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("grace@example.com"));
        JSONObject user = new JSONObject(Prefs.get(register, "object_user"));
        assertEquals("Grace", user.getString("fName"));
        JSONObject account = server.state.getJSONArray("users").getJSONObject(server.state.getJSONArray("users").length() - 1);
        assertEquals("grace@example.com", account.getString("email"));
        assertEquals(user.getString("session"), account.getJSONArray("sessions").getString(0));
        JSONObject wyre = new JSONObject(Prefs.get(register, "object_wyre"));
        assertEquals("OPEN", wyre.getString("status"));
        assertEquals(8, wyre.getJSONArray("profileFields").length());
    }
}
