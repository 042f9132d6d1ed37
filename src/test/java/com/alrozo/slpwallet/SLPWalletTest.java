package com.alrozo.slpwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.room.Room;

import com.alrozo.slpwallet.persistence.SlpTokenBalance;
import com.alrozo.slpwallet.persistence.WalletDatabaseImpl;
import com.alrozo.slpwallet.presentation.BalanceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.Server;

@RunWith(RobolectricTestRunner.class)
public class SLPWalletTest {

    static final String MNEMONIC = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    static final String OTHER = "legal winner thank year wave sausage worth useful legal winner thank yellow";
    static final String TOKEN = "fa6c74c52450fc164e17402a46645ce494a8a8e93b1383fa27460086931ef59f";

    static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    static JSONObject tokensOf(String address) throws Exception {
        return server.state.getJSONObject("slp").getJSONObject("addresses").getJSONObject(address).getJSONObject("tokens");
    }

    @Test
    public void theServersBalanceOfTheDerivedAddressReachesTheDatabaseAndLiveData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SLPWallet wallet = SLPWallet.Companion.fromMnemonic(app, Network.MAIN, MNEMONIC, true);
        assertEquals("bitcoincash:qqyx49mu0kkn9ftfj6hje6g2wfer34yfnq5tahq3q6", wallet.getBchAddress());
        assertEquals("simpleledger:qrpkufwnfdzp8cnxzer8d8fkhqmh0zyphqk86nn680", wallet.getSlpAddress());
        String held;
        synchronized (server) { held = tokensOf(wallet.getSlpAddress()).getString(TOKEN); }

        AtomicReference<List<BalanceInfo>> published = new AtomicReference<>();
        wallet.getBalance().observeForever(published::set);
        wallet.refreshBalance();
        BalanceInfo token = null;
        for (long end = System.currentTimeMillis() + 10000; token == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (published.get() != null) for (BalanceInfo info : published.get()) if (TOKEN.equals(info.getTokenId())) token = info;
        }
        assertNotNull("no token balance published", token);
        assertEquals(new BigDecimal(held), token.getAmount());
        assertEquals("SLP", token.getTicker());
        assertEquals("Official SLP Token", token.getName());
        assertEquals(2, published.get().size());

        WalletDatabaseImpl database = Room.databaseBuilder(app, WalletDatabaseImpl.class, "slpwallet-qrpkufwnfdzp8cnxzer8d8fkhqmh0zyphqk86nn680")
                .allowMainThreadQueries().build();
        BigDecimal stored = null;
        for (SlpTokenBalance row : database.tokenBalanceDao().getBalances()) if (TOKEN.equals(row.getTokenId())) stored = row.getAmount();
        database.close();
        assertEquals(new BigDecimal(held), stored);
    }

    @Test
    public void sendTokenMovesTheAmountOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SLPWallet wallet = SLPWallet.Companion.fromMnemonic(app, Network.MAIN, MNEMONIC, true);
        String to = SLPWallet.fromMnemonic(app, Network.MAIN, OTHER).getSlpAddress();
        BigDecimal before;
        synchronized (server) { before = new BigDecimal(tokensOf(wallet.getSlpAddress()).getString(TOKEN)); }

        String txId = wallet.sendToken(TOKEN, new BigDecimal("250"), to).blockingGet();

        synchronized (server) {
            assertEquals(before.subtract(new BigDecimal("250")), new BigDecimal(tokensOf(wallet.getSlpAddress()).getString(TOKEN)));
            assertEquals(new BigDecimal("250"), new BigDecimal(tokensOf(to).getString(TOKEN)));
            JSONArray transfers = server.state.getJSONObject("slp").getJSONArray("transfers");
            assertEquals(txId, transfers.getJSONObject(transfers.length() - 1).getString("txid"));
        }
        assertTrue(txId.matches("[0-9a-f]{64}"));

        try {
            wallet.sendToken(TOKEN, new BigDecimal("1000000"), to).blockingGet();
            fail("a send above the balance went through");
        } catch (RuntimeException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("insufficient token balance"));
        }
    }
}
