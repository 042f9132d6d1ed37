package com.sf.monarch.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sf.monarch.R;
import com.sf.monarch.java.a.MonarchPay.PaySteps;
import com.sf.monarch.java.a.MonarchPay.p99.MonarchPayNotifications;
import com.sf.monarch.java.p.SplashActivityJ;
import com.util.classes.CacheFile;
import com.util.classes.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.imageio.ImageIO;

import stub.Launcher;
import stub.Server;

/** J02 tabs and back, J03 config and banners, J04 push: from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJTest {

    Server server;
    Launcher launcher = new Launcher();

    Activity agreed() throws Exception {
        server = Server.start();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        return launcher.top();
    }

    @Test
    public void eachTabOpensItsRootAndBackPopsTheTabThenGoesToThePreviousTabAlsoAfterRecreation() throws Exception {
        MainActivityJ main = (MainActivityJ) agreed();
        String[] roots = {"PortfolioFragment", "MarketFragment", "NewsFragment", "ProfileFragment"};
        int[] tabs = {R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            assertTrue(roots[i], main.fragmentTag(roots[i]).isVisible());
        }
        tap(main.findViewById(R.id.tab2));
        tap(main.findViewById(R.id.vAdd));
        assertEquals(List.of("PortfolioFragment", "PortfolioAddFragment"), MainActivityJ.managerTabB);

        main = (MainActivityJ) launcher.recreate();
        assertEquals(List.of("PortfolioFragment", "PortfolioAddFragment"), MainActivityJ.managerTabB);
        assertTrue(main.fragmentTag("PortfolioAddFragment").isVisible());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.fragmentTag("PortfolioAddFragment"));
        assertTrue(main.fragmentTag("PortfolioFragment").isVisible());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.fragmentTag("ProfileFragment").isVisible());
        assertFalse(main.fragmentTag("PortfolioFragment").isVisible());
    }

    @Test
    public void aPushMessageIsPostedAndItsTapOpensTheNotificationAndANewTokenIsStoredAndPosted() throws Exception {
        server = Server.start();
        MainActivityJ main = PaySteps.wallet(launcher);
        Application app = main.getApplication();
        app.startService(new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(app.getPackageName())
                .putExtra("id", "7").putExtra("type", "payment-failed").putExtra("crypto", "TUSD").putExtra("token", "TUSD")
                .putExtra("title", "Gold plan").putExtra("notification.title", "Payment failed").putExtra("notification.body", "Top up your TUSD"));
        launcher.settle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Payment failed", posted.extras.getString(Notification.EXTRA_TITLE));
        posted.contentIntent.send();
        launcher.settle();
        assertEquals(MonarchPayNotifications.class, launcher.top().getClass());
        assertTrue(launcher.texts().containsAll(List.of("Gold plan", "Payment failed", "Top up your TUSD", "SUSPENDED", "PAYMENT FAILED")));

        app.startService(new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(app.getPackageName())
                .putExtra(FirebaseMessagingService.NEW_TOKEN, "token-2"));
        launcher.settle();
        assertEquals("token-2", Prefs.get(main, "notifications_token"));
        PaySteps.openPay(launcher, main); // Pay finds the backend's token out of date and posts the new one with its session
        assertEquals("token-2", server.state.getJSONObject("notifications").getJSONObject("settings").getJSONObject(Prefs.get(main, "mp_session")).getString("android"));
    }

    @Test
    public void aTrayNotificationTappedOpensItThroughTheSplash() throws Exception {
        Activity main = agreed();
        launcher.launch(new Intent(main, SplashActivityJ.class).putExtra("id", "8").putExtra("type", "user-subscribed")
                .putExtra("notificationTitle", "New subscriber").putExtra("notificationBody", "Someone joined").putExtra("token", "DAI")
                .putExtra("title", "Silver plan").putExtra("crypto", "DAI"));
        assertEquals(MonarchPayNotifications.class, launcher.top().getClass());
        assertTrue(launcher.texts().containsAll(List.of("Silver plan", "New subscriber", "Someone joined", "ACTIVE", "SUBSCRIBED")));
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configShowsTheBannerWithItsImageAndANewerBuildAsksForTheUpdate() throws Exception {
        JSONObject update = Server.start().state.getJSONObject("updates").getJSONArray("android").getJSONObject(0);
        update.put("new", 133);
        Activity main;
        try { main = agreed(); } finally { update.put("new", 132); }

        JSONObject banner = server.state.getJSONObject("config").getJSONObject("banners").getJSONArray("array").getJSONObject(1);
        assertEquals(banner.getString("title"), ((TextView) main.findViewById(R.id.textBannerTitle)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.imageBanner)).getDrawable());
        BufferedImage image = ImageIO.read(new CacheFile(main).getFile("banner_image"));
        assertEquals(Color.parseColor(banner.getJSONObject("gradient").getString("color1")), image.getRGB(0, 0));
        assertEquals(Color.parseColor(banner.getJSONObject("gradient").getString("color4")), image.getRGB(image.getWidth() - 1, 0));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(launcher.texts().contains("Update Required"));
    }
}
