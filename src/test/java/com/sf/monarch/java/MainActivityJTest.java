package com.sf.monarch.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.util.classes.CacheFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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
        ShadowLog.stream = System.out;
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
