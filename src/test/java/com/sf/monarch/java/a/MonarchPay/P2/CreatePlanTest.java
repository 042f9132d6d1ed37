package com.sf.monarch.java.a.MonarchPay.P2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.PaySteps;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stub.Launcher;
import stub.Server;

/** J28: a plan of $1,200 a month in TUSD through Page1…Page5, paid out to another address: its template on the ledger, its plan on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp-xhdpi") // all the wallet rows on screen, each fetching its balance (the ETH that pays the gas)
public class CreatePlanTest {

    @Test
    public void theTemplatePaysTheChosenAddressAndThePlanIsPosted() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        PaySteps.openPay(launcher); // the session the plan is posted with
        Activity page = launcher.launch(new Intent(launcher.top(), MonarchPayPage1.class));
        ((EditText) page.findViewById(R.id.eTitle)).setText("Bakery Box");
        ((EditText) page.findViewById(R.id.eDesc)).setText("Bread every month");
        page = next(launcher, page);
        ((EditText) page.findViewById(R.id.eAmount)).setText("1200");
        page.findViewById(R.id.vContinue).performClick();
        assertTrue(launcher.texts().contains("Select a schedule before continuing.")); // no schedule picked yet
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(page.findViewById(R.id.bMonthly).isShown());
        page.findViewById(R.id.vSchedule).performClick(); // opens the schedule list
        assertTrue(page.findViewById(R.id.bMonthly).isShown());
        page.findViewById(R.id.bMonthly).performClick();
        launcher.settle();
        assertTrue(page.findViewById(R.id.eDay).isShown() && !page.findViewById(R.id.bMonthly).isShown());
        ((EditText) page.findViewById(R.id.eDay)).setText("31");
        ((EditText) page.findViewById(R.id.eAmount)).setText("1200"); // typed after the day: the day is still clamped
        launcher.settle(Duration.ofSeconds(2));
        assertEquals("28", ((EditText) page.findViewById(R.id.eDay)).getText().toString());
        page = next(launcher, page);
        for (int id : new int[] {R.id.switchDAI, R.id.switchETH, R.id.switchUSDC}) ((CompoundButton) page.findViewById(id)).setChecked(false);
        ((CompoundButton) page.findViewById(R.id.switchTUSD)).setChecked(true);
        page = next(launcher, page);
        ((CompoundButton) page.findViewById(R.id.sSwitch)).setChecked(false);
        ((EditText) page.findViewById(R.id.eAddress)).setText("0x00000000000000000000000000000000000b4e45");
        ((CompoundButton) page.findViewById(R.id.checkBox1)).setChecked(true);
        ((CompoundButton) page.findViewById(R.id.checkBox2)).setChecked(true);
        page = next(launcher, page);
        assertEquals(MonarchPayPage5.class, page.getClass());
        assertTrue(launcher.texts().contains("$1200.0 USD"));
        assertFalse(page.findViewById(R.id.vDone).isShown()); // Done only once the plan is created
        page.findViewById(R.id.vContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject pay = server.state.getJSONObject("pay");
        JSONArray templates = pay.getJSONArray("templates"), plans = pay.getJSONArray("plans");
        for (int seconds = 0, seeded = plans.length(); seconds < 30 && plans.length() == seeded; seconds++) launcher.settle(Duration.ofSeconds(1));
        JSONObject template = templates.getJSONObject(templates.length() - 1);
        assertEquals("0x00000000000000000000000000000000000b4e45", template.getString("payee"));
        assertEquals("0x0000000000085d4780b73119b644ae5ecd22b376", template.getString("token"));
        assertEquals("1200000000000000000000", template.getString("cost"));
        assertEquals("28", template.getString("paymentDay"));
        assertTrue(launcher.texts().contains(template.getString("hash")));
        assertEquals("Bakery Box", plans.getJSONObject(plans.length() - 1).getString("title"));
        assertEquals(template.getString("id"), plans.getJSONObject(plans.length() - 1).getString("id"));
    }

    @Test
    public void aPlanTheServerRefusesIsNotConfirmed() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        String session = Prefs.get(PaySteps.openPay(launcher), "mp_session");
        Activity page = launcher.launch(new Intent(launcher.top(), MonarchPayPage1.class));
        ((EditText) page.findViewById(R.id.eTitle)).setText("Bakery Box");
        ((EditText) page.findViewById(R.id.eDesc)).setText("Bread every week");
        page = next(launcher, page);
        ((EditText) page.findViewById(R.id.eAmount)).setText("25");
        page.findViewById(R.id.vSchedule).performClick();
        page.findViewById(R.id.bWeekly).performClick();
        launcher.settle();
        page = next(launcher, page);
        for (int id : new int[] {R.id.switchDAI, R.id.switchETH, R.id.switchUSDC}) ((CompoundButton) page.findViewById(id)).setChecked(false);
        ((CompoundButton) page.findViewById(R.id.switchTUSD)).setChecked(true);
        page = next(launcher, page);
        ((CompoundButton) page.findViewById(R.id.checkBox1)).setChecked(true);
        ((CompoundButton) page.findViewById(R.id.checkBox2)).setChecked(true);
        page = next(launcher, page);
        synchronized (server) { server.state.getJSONObject("pay").getJSONObject("sessions").remove(session); } // the backend forgets it
        page.findViewById(R.id.vContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String refused = "The TUSD plan could not be registered with the server.";
        for (int seconds = 0; seconds < 30 && !page.findViewById(R.id.vConfirm).isShown() && !launcher.texts().contains(refused); seconds++) launcher.settle(Duration.ofSeconds(1));
        assertFalse(page.findViewById(R.id.vConfirm).isShown());
        assertTrue(launcher.texts().containsAll(List.of(refused, "CREATE PLAN")));
    }

    private static Activity next(Launcher launcher, Activity page) throws Exception {
        page.findViewById(R.id.vContinue).performClick();
        launcher.settle();
        return launcher.top();
    }
}
