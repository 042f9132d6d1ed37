package com.sf.monarch.java.a.MonarchPay.p7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.P1.MonarchPayActivity;
import com.sf.monarch.java.a.MonarchPay.PaySteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.Launcher;
import stub.Server;

/** J29: the merchant's plan: its link, hidden from the Pay list, its subscriber from /plan/<id>/users, an SMS invite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for the subscriber list under the plan
public class PlanTest {

    @Test
    public void thePlanHidesAndListsItsSubscriber() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        MonarchPayActivity pay = PaySteps.openPay(launcher);
        pay.findViewById(R.id.bPlans).performClick();
        ListView plans = pay.findViewById(R.id.listViewP);
        plans.performItemClick(plans.getChildAt(0), 0, 0); // Pro Newsletter
        launcher.settle();
        MonarchPayPlans plan = (MonarchPayPlans) launcher.top();
        assertTrue(launcher.texts().contains("https://pay.regent.example/sub/1"));

        plan.findViewById(R.id.tHide).performClick();
        launcher.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, MonarchPayActivity.jsonArrayP.length());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.checkBox).getVisibility()); // shows the hidden plans

        plan.findViewById(R.id.vUsers).performClick();
        launcher.settle();
        assertEquals(MonarchPayPlansUser.class, launcher.top().getClass());
        assertTrue(launcher.texts().contains("0x7777777777777777777777777777777777777777"));
        assertFalse(launcher.top().findViewById(R.id.vDone).isShown()); // Done only on a subscriber's details
        launcher.top().findViewById(R.id.vInvite).performClick();
        Intent sms = shadowOf(launcher.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("https://pay.wrenfield.example/sub/1", sms.getStringExtra("sms_body"));
        assertEquals("smsto:", sms.getData().toString());
    }
}
