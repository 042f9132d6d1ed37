/*
 * Derives a Ravencoin key pair from a wallet seed on a background pool and saves it in
 * preferences, then tells the wallet screen's listener. It also checks address form, fetches an
 * address's record from BlockCypher and estimates a fee from a raw transaction's hex length. Apart
 * from keys, the methods run on the caller's thread and hold no state.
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

public class Ravencoin {

    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    public static void keys(byte[] seed) {
        executorService.submit(() -> {
            try {
                ExtendedKey extendedKey = ExtendedKey.create(seed);

                // Path m/44/Ravencoin/0/0/0: account 0, external chain, address 0.
                AddressIndex address_0 = BIP44.m()
                        .purpose44()
                        .coinType(CoinTypes.Ravencoin)
                        .account(0)
                        .external()
                        .address(0);
                // These logs write the path, the public key and the address to logcat at error
                // level.
                Log.e("::_RVN", "add " + address_0);

                CoinPairDerive pairDerive = new CoinPairDerive(extendedKey);

                ECKeyPair key = pairDerive.derive(address_0);

                Log.e("::_RVN", "getPublicKey " + key.getPublicKey());
                Log.e("::_RVN", "getAddress " + key.getAddress());
                Prefs.set(MainActivityJ.activity, "privateKeyRVN", key.getPrivateKey());
                Prefs.set(MainActivityJ.activity, "publicKeyRVN", key.getPublicKey());
                Prefs.set(MainActivityJ.activity, "publicAddressRVN", key.getAddress());

                // Runs on the UI thread because it touches a fragment. When no fragment has the
                // tag "WalletFragment", the saved keys go unannounced.
                MainActivityJ.activity.runOnUiThread(() -> {
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.keysCompleted();
                    }
                });
            } catch (Exception e) {
                Log.e("", "::_ crypto : runnableBTC : exception " + e.toString());
            }
        });
    } // keys

    public static boolean isAddressValid(String address) {
        // Ravencoin address: begins with R or r
        if (address.matches("^[Rr][a-km-zA-HJ-NP-Z1-9]{26,33}$")) {
            return true;
        } else {
            return false;
        }
    }

    // TRANSACTIONS
    public static String transactions(String publicAddressRVN) {
        return Http.getSSL("https://api.blockcypher.com/v1/ltc/main/addrs/" + publicAddressRVN + "/full");
    }

    /**
     * Example: 1000 hex characters give 500 bytes, and 500 / 1024 * 0.001 ≈ 0.000488. An odd
     * length is rounded down by the int division.
     */
    public static String fee(String raw) {
        // raw is hex, two characters per byte
        double bytes = raw.getBytes().length / 2;

        double ratio = 0.001;
        double fee = (bytes / 1024) * ratio;

        return Strings.formatUSD(new BigDecimal(fee).toPlainString(), "8");
    }
}
