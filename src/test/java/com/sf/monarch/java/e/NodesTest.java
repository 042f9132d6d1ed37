package com.sf.monarch.java.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.d.NewsPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Launcher;
import stub.Server;

/** J20: the Profile's nodes list from the node server, a node opening its coin's posts; the ATM map page. */
@RunWith(RobolectricTestRunner.class)
public class NodesTest {

    @Test
    public void nodesListOpensACoinsPostsAndAtmLoadsItsPage() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        MainActivityJ main = (MainActivityJ) launcher.top();
        main.findViewById(R.id.tab5).performClick();
        launcher.settle();

        main.findViewById(R.id.bNodes).performClick();
        launcher.settle();
        ListView nodes = main.fragmentTag("ProfileNodesFragment").getView().findViewById(R.id.listView);
        assertEquals(3, nodes.getAdapter().getCount());
        nodes.performItemClick(null, 1, 1);
        launcher.settle();
        assertEquals(NewsPostActivity.class, launcher.top().getClass());
        assertEquals("LTC", launcher.top().getIntent().getStringExtra("symbol"));
        assertTrue(launcher.texts().contains("LTC News"));
        launcher.top().finish();
        launcher.settle();

        main.findViewById(R.id.bAtm).performClick();
        main.findViewById(R.id.vContinue).performClick();
        launcher.settle();
        assertEquals(AtmActivity.class, launcher.top().getClass());
        WebView page = launcher.top().findViewById(R.id.webView);
        assertEquals("file:///android_asset/atm.html", shadowOf(page).getLastLoadedUrl());
    }
}
