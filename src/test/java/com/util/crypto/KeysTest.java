package com.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sf.monarch.R;
import com.util.classes.Prefs;

import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.utils.Numeric;

import java.math.BigInteger;

import stub.Launcher;
import stub.Server;

/** The keys and transactions the app derives from the standard BIP39 test phrase. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    static final String PHRASE = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    static final NetworkParameters MAIN = MainNetParams.get();

    Activity main;

    @Before
    public void startWithTheTestPhrase() throws Exception {
        Server.start();
        Launcher launcher = new Launcher();
        launcher.start().findViewById(R.id.bAgree).performClick();
        launcher.settle();
        main = launcher.top();

        JSONObject words = new JSONObject();
        String[] list = PHRASE.split(" ");
        for (int i = 0; i < 12; i++) words.put("word" + (i + 1), list[i]);
        Mnemonic.generateCustomWords(main, words);
        Seed.generateSeed(main);
        launcher.settle();
    }

    @Test
    public void theTestPhraseGivesThePublishedAddresses() {
        assertEquals("1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA", Prefs.get(main, "publicAddressBTC"));
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", Prefs.get(main, "publicAddressETH").toLowerCase());
        assertEquals("bitcoincash:qqyx49mu0kkn9ftfj6hje6g2wfer34yfnq5tahq3q6", Prefs.get(main, "publicAddressBCH"));
        assertEquals("LUWPbpM43E2p7ZSh8cyTBEkvpHmr3cB8Ez", Prefs.get(main, "publicAddressLTC"));
        assertEquals("rHsMGQEkVNJmpGWs8XUBoTBiAAbwxZN5v3", Prefs.get(main, "publicAddressXRP"));
        assertEquals("GB3JDWCQJCWMJ3IILWIGDTQJJC5567PGVEVXSCVPEQOTDN64VJBDQBYX", Prefs.get(main, "publicKeyXLM"));
        assertEquals("dgb1q9gmf0pv8jdymcly6lz6fl7lf6mhslsd72e2jq8", Prefs.get(main, "publicAddressDGB"));
    }

    @Test
    public void signedTransactionsDecodeAndVerify() throws Exception {
        String from = Prefs.get(main, "publicAddressBTC");
        Script source = ScriptBuilder.createOutputScript(LegacyAddress.fromBase58(MAIN, from));
        JSONArray utxos = new JSONArray().put(new JSONObject()
                .put("tx_hash", "5a4ebf66822b0b2d56bd9dc64ece0bc38ee7844a23ff1d7320a88c5fdb2ad3e2")
                .put("script", Numeric.toHexStringNoPrefix(source.getProgram()))
                .put("value", 100000).put("tx_output_n", 1));

        JSONObject built = new JSONObject(Bitcoin.buildTransactionFinal(from, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT", 60000, 10, utxos));

        org.bitcoinj.core.Transaction btc = new org.bitcoinj.core.Transaction(MAIN, Numeric.hexStringToByteArray(built.getString("tx")));
        TransactionInput input = btc.getInput(0);
        input.getScriptSig().correctlySpends(btc, 0, null, null, source, Script.ALL_VERIFY_FLAGS);
        assertEquals(1, input.getOutpoint().getIndex());
        assertEquals(60000, btc.getOutput(0).getValue().value);
        assertEquals(100000 - 60000 - Long.parseLong(built.getString("fee")), btc.getOutputSum().value - 60000);

        String to = "0x1111111111111111111111111111111111111111";
        String eth = Ethereum.buildTransaction(Prefs.get(main, "publicAddressETH"), to, BigInteger.TEN.pow(15), BigInteger.valueOf(20_000_000_000L));

        SignedRawTransaction signed = (SignedRawTransaction) TransactionDecoder.decode(eth);
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", signed.getFrom());
        assertEquals(Long.valueOf(1), signed.getChainId());
        assertEquals(to, signed.getTo());
        assertEquals(BigInteger.TEN.pow(15), signed.getValue());
        assertTrue(signed.getNonce().signum() >= 0);
    }
}
