package com.sf.monarch.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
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
    public void configShowsTheBannerWithItsImageAndANewerBuildAsksForTheUpdate() throws Exception {
        Server.start().state.getJSONObject("updates").getJSONArray("android").getJSONObject(0).put("new", 133);
        Activity main = agreed();

        JSONObject banner = server.state.getJSONObject("config").getJSONObject("banners").getJSONArray("array").getJSONObject(1);
        assertEquals(banner.getString("title"), ((TextView) main.findViewById(R.id.textBannerTitle)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.imageBanner)).getDrawable());
        BufferedImage image = ImageIO.read(new CacheFile(main).getFile("banner_image"));
        assertEquals(Color.parseColor(banner.getJSONObject("gradient").getString("color1")), image.getRGB(0, 0));
        assertEquals(Color.parseColor(banner.getJSONObject("gradient").getString("color4")), image.getRGB(image.getWidth() - 1, 0));

        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(launcher.texts().contains("Update Required"));
    }
}
