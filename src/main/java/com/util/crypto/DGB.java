/*
 * Groups DigiByte wallet helpers as static nested classes: alert text, key lookups, remote calls,
 * unit conversion and a fee estimate. Math moves amounts between whole-coin BigDecimals and
 * integer base units. The sign methods expect base units because they send amount.longValue().
 * Every key and network method catches any exception and returns null, so callers must check for
 * null.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.x.Objects;
import com.util.classes.Alert;
import com.util.classes.Https;

import java.math.BigDecimal;

import org.json.JSONObject;

public class DGB {

    // ::_ Alerts ...

    public static class Alerts extends Alert {

        /**
         * The two figures agree with Math.decimal: 546 divided by 1E+8 is 0.00000546.
         */
        public static void dust(Activity activity){ alert(activity, "Invalid Amount", "Please send at least 546 SATOSHIS which is equivalent to:\n\n0.00000546 (DGB)."); }

        public static void fee(Activity activity) {

        }

    }


    // ::_ Keys ...

    public static class Keys {



        /**
         * Returns null instead of throwing when the stored key cannot be read, so callers must
         * handle null.
         */
        public static String privateKey(Activity activity) {
            try {
                return Objects.privateKeyDGB(activity);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Follows the same null-on-failure rule as privateKey.
         */
        public static String address(Activity activity) {
            try {
                return Objects.addressDGB(activity);
            } catch (Exception e) {
                return null;
            }
        }

    }

    // ::_ API ...

    public static class API {

        /**
         * Posts {"address": address} as JSON to the wallet service's balance endpoint and returns
         * the raw response body, or null on any exception.
         */
        public static String balance(String address){

            try {

                JSONObject obj = new JSONObject();
                obj.put("address", address);

                return Https.post("https://node.wallet-service.example/balance", obj);

            } catch (Exception e){ return null; }

        }

        public static String transactions(Activity activity){

            try {

                // The query address is read from stored keys through Objects.addressDGB, not
                // passed in; a failure there is caught and yields null.
                return Https.get("https://digiexplorer.info/api/txs?address=" + Objects.addressDGB(activity));

            } catch (Exception e){ return null; }

        }

        /**
         * amount must already be in integer base units, because longValue() drops any fraction:
         * 1.5 would be sent as 1, while Math.integer("1.5") gives 150000000, which is sent intact.
         */
        public static String sign(String privateKey, String to, BigDecimal amount){

            try {

                JSONObject obj = new JSONObject();
                obj.put("privateKey", privateKey);
                obj.put("to", to);
                obj.put("amount", amount.longValue());

                Log.e("::_DGB", "API sign to " + to + " amount " + amount.longValue());

                return Https.post("https://node.wallet-service.example/sign", obj);

            } catch (Exception e){ Log.e("::_DGB", "API sign exception " + e.getMessage()); return null; }

        }

        /**
         * Sends the same request as the three-argument sign plus a fee field; the fee is also
         * truncated to a long, so it must be in base units too.
         */
        public static String sign(String privateKey, String to, BigDecimal amount, BigDecimal fee){

            try {

                JSONObject obj = new JSONObject();
                obj.put("privateKey", privateKey);
                obj.put("to", to);
                obj.put("amount", amount.longValue());
                obj.put("fee", fee.longValue());

                Log.e("::_DGB", "API sign to " + to + " amount " + amount.longValue() + " fee " + fee.longValue());

                return Https.post("https://node.wallet-service.example/sign", obj);

            } catch (Exception e){ Log.e("::_DGB", "API sign exception " + e.getMessage()); return null; }

        }

        /**
         * Appends the given string to the broadcast URL path, sends it as a GET and returns the
         * response body, or null on failure.
         */
        public static String send(String signature){

            try {

                return Https.get("https://dgb1.trezor.io/api/sendtx/" + signature);

            } catch (Exception e){ Log.e("::_DGB", "send exception " + e.getMessage()); return null; }

        }

    }

    // ::_ Maths ...

    public static class Math {

        /**
         * Converts base units to coins by dividing by 1E+8, so "546" gives 0.00000546. Dividing by
         * a power of ten always terminates, so no rounding mode is needed. Text that is not a
         * number, or null, yields null.
         */
        public static BigDecimal decimal(String amount) {
            try {
                return new BigDecimal(amount).divide(new BigDecimal("100000000").stripTrailingZeros());
            } catch (Exception e) { return null; }
        }

        /**
         * Converts coins to base units by multiplying by 1E+8: "0.00000546" gives 546 with scale
         * 0.
         */
        public static BigDecimal integer(String amount) {
            try {
                return new BigDecimal(amount).multiply(new BigDecimal("100000000").stripTrailingZeros());
            } catch (Exception e) { return null; }
        }

    }

    // ::_ Utils ...

    public static class Utils extends Alerts {
        /**
         * Charges 0.000001 per byte. It counts raw.getBytes().length / 2 bytes with integer
         * division, which is the decoded size when raw is hex: a 451-character string counts 225
         * bytes and gives about 0.000225. BigDecimal(double) keeps the double's exact binary
         * value, so the text may carry many more digits. A null raw yields null.
         */
        public static String fee(String raw) {
            try {
                double fee = ((raw.getBytes().length / 2) * 0.000001);

                return new BigDecimal(fee).toPlainString();
            } catch (Exception e) {
                return null;
            }
        }
    }

}
