/*
 * Derives DigiByte keys from a seed, posts signing requests, checks address syntax and estimates
 * fees. Both derivation methods run on the shared pool and finish by calling keysCompleted on the
 * wallet fragment from the UI thread. Only bip84 stores keys, under the privateKeyDGB,
 * publicKeyDGB and publicAddressDGB entries. Unlike DGB.API.sign, sign here passes the amount and
 * fee through as strings.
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
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.btc.Address;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Digibyte {

    /**
     * A fixed pool of eight threads, shared by keys and bip84.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    public static void keys(byte[] sbyte) {

        executorService.submit(() -> {

            try {

                ExtendedKey root = ExtendedKey.create(sbyte);

                AddressIndex addressIndex = BIP44.m().purpose44().coinType(CoinTypes.Digibyte).account(0).external().address(0);

                new CoinPairDerive(root).derive(addressIndex);

                MainActivityJ.activity.runOnUiThread(() -> {

                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");

                    if (fragment != null)
                        ((WalletFragmentJ) fragment).listener.keysCompleted();

                });

            } catch (Exception e) {

                Log.e("::_Bitcoin", "keys exception" + e.toString());

            }

        });

    }

    public static void bip84(byte[] sbyte) {

        executorService.submit(() -> {

            try {

                ExtendedKey root = ExtendedKey.create(sbyte);

                // The path uses purpose 84 with the DigiByte coin type, account 0, the external
                // chain and index 0.
                AddressIndex addressIndex = BIP44.m().purpose84().coinType(CoinTypes.Digibyte).account(0).external().address(0);

                ECKeyPair pair = new CoinPairDerive(root).derive(addressIndex);

                String privateKey = pair.getPrivateKey();
                String publicKey = pair.getPublicKey();
                // Builds the address from the raw public key as a witness address with the dgb
                // prefix, so it starts with dgb1 and matches the second branch of isAddressValid.
                String addressPublic = Address.publicKeyToP2wkhAddress("dgb", pair.getRawPublicKey());

                Prefs.set(MainActivityJ.activity, "privateKeyDGB", privateKey);
                Prefs.set(MainActivityJ.activity, "publicKeyDGB", publicKey);
                Prefs.set(MainActivityJ.activity, "publicAddressDGB", addressPublic);

                // Runs after the Prefs writes so the wallet fragment's listener reads the new
                // keys; it is skipped when no WalletFragment is found.
                MainActivityJ.activity.runOnUiThread(() -> {

                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");

                    if (fragment != null)
                        ((WalletFragmentJ) fragment).listener.keysCompleted();

                });

            } catch (Exception e) {

                Log.e("::_Bitcoin", "keys exception" + e.toString());

            }

        });

    }

    /**
     * Returns the signing endpoint's raw response, or null when building the JSON or the post
     * throws.
     */
    public static String sign(String privateKey, String to, String amount, String fee){

        try {

            JSONObject obj = new JSONObject();
            obj.put("privateKey", privateKey);
            obj.put("to", to);
            obj.put("amount", amount);
            obj.put("fee", fee);

            return Https.post("https://node.wallet-service.example/sign", obj);

        } catch (Exception e){ return null; }

    }

    public static boolean isAddressValid(String address) {
        // The first branch takes D, S or 3 followed by 26 to 33 Base58 characters. The second
        // takes dgb1 followed by 39 to 59 bech32 characters, which exclude 1, b, i and o. Only the
        // character set and length are checked.
        Pattern pattern = Pattern.compile("^([DS3][a-km-zA-HJ-NP-Z1-9]{26,33}|dgb1[ac-hj-np-z02-9]{39,59})$");
        if (pattern.matcher(address).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static String fee(String data) {

        // Uses the same halved length and kilobyte conversion as Dash.fee, but at 0.000001 per KB:
        // 500 characters give 250 / 1024 * 0.000001 = 0.000000244140625 before formatting with
        // "8".
        double fee = ((data.getBytes().length / 2) / 1024.00) * 0.000001;

        return Strings.formatUSD(new BigDecimal(fee).toPlainString(), "8");

    }

}
