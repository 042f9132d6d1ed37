package com.sf.monarch.java.a.Sendwyre.P4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.util.classes.Prefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J39: a signed-in, approved user's checking choice opens the coin's transfer history, kept per coin. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void theCoinsTransfersAreListedAndCached() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        Steps.pickCoin(launcher, main, 1).findViewById(R.id.bChecking).performClick();
        launcher.settle();
        Steps.signIn(launcher);

        launcher.top().findViewById(R.id.bChecking).performClick();
        launcher.settle();
        assertEquals(SendwyreData.class, launcher.top().getClass());
        assertTrue(launcher.texts().containsAll(List.of("0.00245 BTC", "BOUGHT", "COMPLETED")));
        JSONArray cached = new JSONArray(Prefs.get(main, "sendwyre_txs_BTC"));
        assertEquals(1, cached.length());
        assertEquals("TF_SEED0001", cached.getJSONObject(0).getString("id"));
    }
}
