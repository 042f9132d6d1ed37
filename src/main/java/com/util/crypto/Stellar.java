/*
 * Manages a Stellar account. It derives and saves a key pair from the seed, queries balances and
 * sends payments through a relay service, and keeps a fee value refreshed in the background. It
 * also converts amounts between XLM and stroops and lists recent payments from Horizon. keys and
 * feeAsync share one pool, and the fee field is shared state that feeAsync writes and fee() reads.
 * The other methods block the caller.
 */
package com.util.crypto;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.crypto.stellar.derivation.Ed25519Derivation;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.stellar.sdk.KeyPair;

public class Stellar {
    /**
     * Shared by keys and feeAsync. While a fee loop sleeps it holds one of the four threads.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(4);

    public static void keys(byte[] seed) {
        executorService.submit(() -> {
            try {
                // Derives along 44/148/0 with Ed25519Derivation and passes the resulting private
                // key string to KeyPair.fromSecretSeed. The secret seed and the account id are
                // saved, and the account id is the address.
                String secretkey = Ed25519Derivation.fromSecretSeed(seed).derived(44).derived(148).derived(0).getPrivateKey();
                KeyPair keyPair = KeyPair.fromSecretSeed(secretkey);
                Prefs.set(MainActivityJ.activity, "secretKeyXLM", new String(keyPair.getSecretSeed()));
                Prefs.set(MainActivityJ.activity, "publicKeyXLM", keyPair.getAccountId());

                MainActivityJ.activity.runOnUiThread(() -> {
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.keysCompleted();
                    }
                });
            } catch (Exception e) {
                Log.e("::_xlm", "exception " + e.toString());
            }
        });
    } // keys

    public static String balance(String publicKey) {
        return Http.post("https://node.xlm.coinnode.example/balance", "publicKey=" + publicKey);
    }

    /**
     * Cached fee, where "0" means not loaded yet. Only feeAsync writes it.
     */
    public static String fee = "0";

    public static String fee() {
        try {
            // With no cached value it fetches now on the caller's thread, without caching the
            // result. Any failure returns "0", the same text as the not-loaded marker.
            if (fee.equalsIgnoreCase("0")) {
                return new JSONObject(Http.getSSL("https://node.xlm.coinnode.example/fee")).getString("fee");
            } else {
                return fee;
            }
        } catch (Exception e) {
            return "0";
        }
    }

    public static void feeAsync() {
        executorService.submit(() -> {
            try {
                // Refreshes the cache, waits 30 s and then queues itself again, so the loop runs
                // until a fetch or parse throws. After that the cache keeps its last value. Each
                // outside call to feeAsync starts another loop.
                fee = new JSONObject(Http.getSSL("https://node.xlm.coinnode.example/fee")).getString("fee");
                Thread.sleep(30000);
                feeAsync();
            } catch (Exception e) {
                Log.e("::_xrp", "feeAsync exception " + e.toString());
            }
        });
    }

    public static String send(String secretKey, String publicKeyDestination, String amount, String fee, String memo) {
        try {
            // The destination's balance reply decides the path. A null reply returns null, and a
            // reply with an "error" key is treated as an account that does not exist yet.
            String statusDestination = balance(publicKeyDestination);
            if (statusDestination == null)
                return null;

            if (new JSONObject(statusDestination).has("error")) {
                // Such an account needs at least 1 XLM to be created: "0.5" returns
                // "activated_not", while "2" posts to create. The create request carries no memo.
                if (new BigDecimal(amount).doubleValue() < 1.0) {
                    return "activated_not";
                } else {
                    return Http.post("https://node.xlm.coinnode.example/create", "secretKey=" + secretKey + "&destination=" + publicKeyDestination + "&amount=" + amount + "&fee=" + fee);
                }
            } else {
                // Each field is URL-encoded as UTF-8 before the form body is built.
                return Http.post("https://node.xlm.coinnode.example/send", "secretKey=" + URLEncoder.encode(String.valueOf(secretKey), "UTF-8") + "&destination=" + URLEncoder.encode(String.valueOf(publicKeyDestination), "UTF-8") + "&amount=" + URLEncoder.encode(String.valueOf(amount), "UTF-8") + "&fee=" + URLEncoder.encode(String.valueOf(fee), "UTF-8") + "&memo=" + URLEncoder.encode(String.valueOf(memo), "UTF-8"));
            }
        } catch (Exception e) {
            Log.e("::_XLM", "a exception " + e.toString());
            return null;
        }
    }

    // Converts between XLM and stroops (10^7 stroops per XLM).
    public static class Math extends BigDecimal {
        /**
         * Only BigDecimal's string constructor is exposed. Inside Stellar, the name Math refers to
         * this class, not java.lang.Math.
         */
        public Math(String value) {
            super(value);
        }

        /**
         * Multiplies by 10^7 and truncates to a long: "1.5" gives 15000000, and "0.00000001" gives
         * 0 because part of a stroop is dropped. Bad input also returns 0, the same as a real
         * zero.
         */
        public static long integer(String amount) {
            try {
                return new BigDecimal(amount).multiply(new BigDecimal("10000000")).longValue();
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * The same product kept exact as text: "0.00000001" gives "0.10000000". Bad input gives
         * null.
         */
        public static String integerS(String amount) {
            try {
                return new BigDecimal(amount).multiply(new BigDecimal("10000000")).toPlainString();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Dividing by 10^7 always terminates, so divide needs no rounding mode: "15000000" gives
         * 1.5. A non-numeric string gives null.
         */
        public static BigDecimal format(String value) {
            try {
                return new BigDecimal(value).divide(new BigDecimal("10000000"));
            } catch (Exception e) {
                return null;
            }
        }

        public static BigDecimal format(long value) {
            try {
                return new BigDecimal(value).divide(new BigDecimal("10000000"));
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same division returned as plain text, so 15000000 reads "1.5" with no exponent. Bad
         * input gives null.
         */
        public static String formatS(String value) {
            try {
                return new BigDecimal(value).divide(new BigDecimal("10000000")).toPlainString();
            } catch (Exception e) {
                return null;
            }
        }

        public static String formatS(long value) {
            try {
                return new BigDecimal(value).divide(new BigDecimal("10000000")).toPlainString();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class API {
        /**
         * Fetches up to 200 of the latest payments of the account from Horizon.
         *
         * @param publicKeyXLM account id
         * @return raw JSON response, or null on failure
         */
        public static String transactions(String publicKeyXLM) {
            try {
                return Https.get("https://horizon.stellar.org/accounts/" + publicKeyXLM + "/payments?order=desc&limit=200");
            } catch (Exception e) {
                return null;
            }
        }
    }

}
