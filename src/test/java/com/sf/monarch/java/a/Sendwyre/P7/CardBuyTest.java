package com.sf.monarch.java.a.Sendwyre.P7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Sendwyre.Steps;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.a.Simplex.P1.SimplexWeb;
import com.sf.monarch.java.x.PinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.Launcher;
import stub.Server;

/** J36: card buy from the Buy tile: amount → quote → confirm (with the device's location) → PIN → buy → the card payment page. */
@RunWith(RobolectricTestRunner.class)
public class CardBuyTest {

    @Test
    public void theQuotedBuyReachesTheServerWithTheWalletAddressAndLocation() throws Exception {
        Server server = Server.start();
        Launcher launcher = new Launcher();
        MainActivityJ main = Steps.startWithTestPhrase(launcher);
        Steps.pickCoin(launcher, main, 1).findViewById(R.id.bCard).performClick();
        launcher.settle();
        Steps.signIn(launcher);
        launcher.top().findViewById(R.id.bCard).performClick();
        launcher.settle();

        launcher.top().findViewById(R.id.bHalf).performClick(); // $2,500
        launcher.top().findViewById(R.id.bNext).performClick();
        launcher.settle();
        Activity confirm = launcher.top();
        assertEquals(SendwyreConfirm.class, confirm.getClass());
        assertTrue(launcher.texts().containsAll(List.of("$2,500.00", "$87.50", "0.05743979"))); // total, card fee, coins at 42000.50

        // the user allows the location on the system's dialog (the screen pauses under it), and the device has one
        launcher.stack.get(launcher.stack.size() - 1).pause();
        shadowOf(confirm.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        confirm.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        launcher.stack.get(launcher.stack.size() - 1).resume();
        LocationManager locations = (LocationManager) confirm.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-74.25);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        launcher.settle();

        assertFalse(confirm.findViewById(R.id.bDone).isShown()); // Done comes with the purchase
        confirm.findViewById(R.id.bBuy).performClick();
        launcher.settle();
        assertEquals(PinActivity.class, launcher.top().getClass());
        TestPhraseWallet.typePin(launcher);

        assertEquals(SimplexWeb.class, launcher.top().getClass());
        JSONArray payments = server.state.getJSONArray("users").getJSONObject(0).getJSONObject("simplex").getJSONArray("payments");
        JSONObject payment = payments.getJSONObject(payments.length() - 1);
        assertEquals("1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA", payment.getString("address"));
        assertEquals("40.5, -74.25", payment.getString("location"));
        assertEquals("2500.00", payment.getString("fiat_total_amount"));
        assertEquals(payment.getString("payment_id"), new JSONObject(launcher.top().getIntent().getStringExtra("object_simplex")).getString("payment_id"));
    }
}
