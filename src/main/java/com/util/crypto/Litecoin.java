/*
 * Handles Litecoin for the wallet. It derives and saves a key pair from a seed in the background,
 * and checks address form. It posts a signed raw transaction to a relay service and fetches an
 * address's history from BlockCypher. It also estimates a size-based fee and rewrites an address's
 * leading version byte. Only keys runs off the caller's thread; when it is done it notifies the
 * wallet screen's listener.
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
import com.fensavik.crypto.utils.Base58Check;
import com.fensavik.crypto.utils.HexUtils;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Strings;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Litecoin {

    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * User-facing messages for the send flow; nothing in this class reads them.
     */
    public static String t_invalid = "Invalid Amount";
    public static String m_546 = "Please a at least 546 Satoshis which is equivalent to 0.00000546 LTC.";

    public static void keys(byte[] seed) {
        executorService.submit(() -> {
            try {
                ExtendedKey extendedKey = ExtendedKey.create(seed);

                // Path m/44/Litecoin/0/0/0, the first external address of account 0, so re-running
                // with the same seed overwrites the prefs with identical values.
                AddressIndex address_0 = BIP44.m()
                        .purpose44()
                        .coinType(CoinTypes.Litecoin)
                        .account(0)
                        .external()
                        .address(0);

                CoinPairDerive pairDerive = new CoinPairDerive(extendedKey);

                ECKeyPair key = pairDerive.derive(address_0);

                Prefs.set(MainActivityJ.activity, "privateKeyLTC", key.getPrivateKey());
                Prefs.set(MainActivityJ.activity, "publicKeyLTC", key.getPublicKey());
                Prefs.set(MainActivityJ.activity, "publicAddressLTC", key.getAddress());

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
        // LTC address begins with L, M or 3
        if (address.matches("^[LM3][a-km-zA-HJ-NP-Z1-9]{26,33}$")) {
            return true;
        } else {
            return false;
        }
    }

    public static class API {

        /**
         * Wraps the raw hex as {"hex": raw}, posts it and returns the reply text unchanged. Any
         * exception, from building the JSON or from the post, becomes null, so a null result does
         * not say which step failed.
         */
        public static String send(String raw) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hex", raw);

                return Https.post("https://wallet.api.coinnode.example/transaction/LTC/send", jsonObject);
            } catch (Exception e) {
                return null;
            }
        }
    }

    // TRANSACTIONS
    public static String transactions(String publicAddressLTC) {
        return Http.getSSL("https://api.blockcypher.com/v1/ltc/main/addrs/" + publicAddressLTC + "/full");
    }

    public static String fee(String raw) {
        // raw is hex, two characters per byte
        double bytes = raw.getBytes().length / 2;

        double ratio = 0.001;
        double fee = (bytes / 1024) * ratio;

        return Strings.formatUSD(new BigDecimal(fee).toPlainString(), "8");
    }

    public static class Tools {
        /**
         * Decodes the Base58Check text to bytes and shows them as hex. It then drops the first
         * byte, which is the first two hex characters, puts 05 in front and encodes again, so
         * "30ab…" becomes "05ab…". Any decoding or encoding error returns null.
         */
        public static String segwitToLegacy(String address) {
            try {
                String addr = HexUtils.toHex(Base58Check.base58ToBytes(address));
                addr = addr.substring(2);
                addr = "05" + addr;
                return Base58Check.bytesToBase58(HexUtils.fromHex(addr));
            } catch (Exception e) {
                return null;
            }
        }
    }
}
