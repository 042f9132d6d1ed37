/*
 * Derives and stores the Dash receiving key, checks Dash address syntax, fetches an address's
 * transaction history and estimates a fee. keys runs asynchronously on the shared pool and writes
 * the private key, public key and address to Prefs through MainActivityJ.activity. It then
 * notifies the wallet fragment on the UI thread, so MainActivityJ.activity must be set before keys
 * is called.
 */
package com.util.crypto;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fensavik.crypto.CoinTypes;
import com.fensavik.crypto.ECKeyPair;
import com.fensavik.crypto.bip32.ExtendedKey;
import com.fensavik.crypto.bip44.AddressIndex;
import com.fensavik.crypto.bip44.BIP44;
import com.fensavik.crypto.bip44.CoinPairDerive;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.util.classes.Http;
import com.util.classes.Prefs;
import com.util.classes.Strings;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class Dash {

    /**
     * A fixed pool of eight threads, shared by every keys call in this class; nothing in this
     * class shuts it down.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    public static void keys(byte[] sbyte) {

        executorService.submit(() -> {

            try {

                // Builds the master key from the seed bytes, then derives the path with purpose
                // 44, the Dash coin type, account 0, the external chain and index 0.
                ExtendedKey root = ExtendedKey.create(sbyte);

                AddressIndex addressIndex = BIP44.m().purpose44().coinType(CoinTypes.Dash).account(0).external().address(0);

                ECKeyPair key = new CoinPairDerive(root).derive(addressIndex);
                Prefs.set(MainActivityJ.activity, "privateKeyDASH", key.getPrivateKey());
                Prefs.set(MainActivityJ.activity, "publicKeyDASH", key.getPublicKey());
                Prefs.set(MainActivityJ.activity, "publicAddressDASH", key.getAddress());

                // Prefs are written before this callback so the listener sees the new keys; the
                // callback is skipped when no fragment is tagged WalletFragment.
                MainActivityJ.activity.runOnUiThread(() -> {

                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");

                    if (fragment != null)
                        ((WalletFragmentJ) fragment).listener.keysCompleted();

                });

            } catch (Exception e) {
                // Failures are only logged, and no callback fires in that case.
                Log.e("", "::_ crypto : runnableBTC : exception " + e.toString());
            }

        });

    }

    public static boolean isAddressValid(String address) {
        Pattern pattern = Pattern.compile("^[X7][a-km-zA-HJ-NP-Z1-9]{26,33}$");
        if (pattern.matcher(address).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static String transactions(String address) {

        // The response body is returned exactly as Http.getSSL gives it.
        String url = "https://api.blockcypher.com/v1/dash/main/addrs/" + address + "/full";

        return Http.getSSL(url);

    }

    public static String fee(String data) {

        // Example: a 500-character string counts 250 bytes; 250 / 1024 = 0.244140625 KB, and times
        // 0.001 that gives 0.000244140625 before it is formatted with "8".
        double fee = ((data.getBytes().length / 2) / 1024.00) * 0.001;

        return Strings.formatUSD(new BigDecimal(fee).toPlainString(), "8");

    }

}
