/*
 * Handles the XRP side of the wallet: key derivation, balance, fee, history and send calls, and
 * conversion between drops and whole XRP. keys derives the first external BIP44 key pair on a
 * shared pool, stores it in preferences, then notifies the wallet fragment on the UI thread.
 * Network calls go through the two request overloads, which POST to an endpoint named by the
 * method and return the joined response body or null. feeAsync keeps the shared fee field
 * refreshed in the background. fee reads that field, or queries the node directly while it is
 * still "0".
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class XRP {

    /**
     * Latest fee as formatted by feeAsync; "0" means no successful fetch yet, which makes fee()
     * ask the node instead.
     */
    public static String fee = "0";

    /**
     * Shared by keys and every feeAsync round; each fee task submits its successor before it
     * finishes, so the polling loop occupies one thread at a time.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    public static void keys(byte[]bytes)
    {
        executorService.submit(() -> {
            try {
                ExtendedKey key = ExtendedKey.create(bytes);
                // BIP44 path with account 0, external chain and address index 0, so one seed
                // always gives the same single address.
                AddressIndex index = BIP44.m().purpose44().coinType(CoinTypes.XRP).account(0).external().address(0);
                ECKeyPair eCKeyPair = new CoinPairDerive(key).derive(index);

                // Derivation runs off the UI thread, so the activity may be gone by now; then
                // nothing is stored or signalled.
                if (MainActivityJ.activity == null) return;
                Prefs.set(MainActivityJ.activity, "privateKeyXRP", eCKeyPair.getPrivateKey());
                Prefs.set(MainActivityJ.activity, "publicKeyXRP", eCKeyPair.getPublicKey());
                Prefs.set(MainActivityJ.activity, "publicAddressXRP", eCKeyPair.getAddress());
                // The fragment is touched only on the UI thread, and only after all three values
                // are stored, so keysCompleted can read them back.
                MainActivityJ.activity.runOnUiThread(() -> {
                    Fragment fragment = ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (fragment != null) {
                        ((WalletFragmentJ) fragment).listener.keysCompleted();
                    }
                });


            }
            catch (Exception e)
            {
                // Any failure, such as a bad seed, is only logged, and the listener is then not
                // called.
                Log.e("", "::_ crypto : runnableBTC : exception "+e.toString());
            }

        });
    }


    public static String balance(final String address)
    {
        // The address is sent as the raw form body; the result is the response text, or null on
        // any failure.
        return request("getBalance", address);
    }

    public static String fee()
    {
        try
        {
            // While the cache is unset, the node's fee field is returned as received, without the
            // formatting feeAsync applies; any failure yields "0".
            if(fee.equalsIgnoreCase("0"))
            {
                JSONObject jsonObject = new JSONObject(request("getFee"));
                return jsonObject.getString("fee");
            }
            return fee;
        }
        catch (Exception e) {
            return "0";
        }
    }

    /**
     * Polls without end: each round fetches getFee, stores the fee field after Strings.currencyENG
     * with "6", then waits 15 s after success or 5 s after failure before submitting the next
     * round.
     */
    public static void feeAsync()
    {
        executorService.submit(()-> {
            try
            {
                String fee = request("getFee");
                final JSONObject jsonObject = new JSONObject(fee);
                // The local name shadows the static field, which is why the assignment below must
                // be qualified with XRP.
                fee = jsonObject.getString("fee");
                XRP.fee = Strings.currencyENG(fee, "6");
                Thread.sleep(15000);
                feeAsync();
            }
            catch (Exception e)
            {
                try {
                    Thread.sleep(5000);
                    feeAsync();
                } catch (Exception e1) {
                    // If the 5 s wait is interrupted, the next round is submitted at once.
                    feeAsync();
                }
            }
        });
    }

    public static boolean isAddressValid(String address)
    {
        // Needs the whole string to be 'r' followed by 31 to 35 ASCII letters or digits, 32 to 36
        // characters in all. For example, 'r' plus 33 alphanumerics passes, but a '_' or only 30
        // trailing characters fails; a null address throws.
        return address.matches("^[r][A-Za-z0-9]{31,35}");
    }

    public static String transactions(final String account)
    {
        // Returns the raw body listing up to 1000 successful Payment transactions for the account.
        return Http.getSSL("https://data.ripple.com/v2/accounts/" + account + "/transactions?limit=1000&type=Payment&result=tesSUCCESS&limit=1000");
    }

    public static String send(final String from,
                              String to,
                              final String amt,
                              final String fee,
                              final String privKey,
                              final String pubKey,
                              final String destTag)
    {
        // Fields are appended in this fixed order with the values exactly as passed; the reply
        // from Http.post is returned unchanged.
        String body = "fromAddress=" + from;
        body = body + "&toAddress=" + to;
        body = body + "&amt=" + amt;
        body = body + "&fee=" + fee;
        body = body + "&privKey=" + privKey;
        body = body + "&pubKey=" + pubKey;
        body = body + "&destTag=" + destTag;
        return Http.post("https://node.ripple.example/send", body);
    }

    /**
     * POST with no body to the endpoint named by method. Response lines are joined without their
     * line breaks. Any exception gives null, including error statuses, where getInputStream
     * throws.
     */
    public static String request(String method)
    {
        URL url;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try
        {

            url = new URL("https://node.ripple.example/"+method);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // Output stays off, so nothing is written before reading.
            connection.setDoOutput(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Connect and read are each limited to 15 s, which bounds how long the calling thread
            // blocks.
            connection.setConnectTimeout(15000);//15
            connection.setReadTimeout(15000);//15
            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            connection.connect();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);

            reader = new BufferedReader(streamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while((line=reader.readLine()) != null)
            {
                stringBuilder.append(line);
            }

            // Closed here on success and again in finally; the repeated close and disconnect add
            // nothing.
            reader.close();
            connection.disconnect();
            return stringBuilder.toString();

        }
        catch (Exception e) {
            Log.e("::_", "XRP request exception "+e.getMessage());
        }
        finally {
            try { if (reader != null) reader.close(); } catch (Exception ignored) { }
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    /**
     * Like request(method), but first writes options as the form body, e.g. the bare address
     * passed by balance.
     */
    public static String request(String method, String options)
    {
        URL url;
        HttpURLConnection connection = null;
        try
        {

            url = new URL("https://node.ripple.example/"+method);


            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(15000);//15
            connection.setReadTimeout(15000);//15
            connection.setDefaultUseCaches(true);
            connection.setUseCaches(true);

            connection.connect();

            // The body must be written and closed before getInputStream, which completes the
            // request and reads the status.
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(options);// options is the string version of your request parameters
            out.flush();
            out.close();

            InputStream inputStream = connection.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);

            BufferedReader reader = new BufferedReader(streamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while((line=reader.readLine()) != null)
            {
                stringBuilder.append(line);
            }

            reader.close();
            connection.disconnect();
            return stringBuilder.toString();

        }
        catch (Exception e) {
            Log.e("::_", "XRP request exception "+e.getMessage());
        }
        finally {
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    /**
     * Static helpers for converting at 1,000,000 drops per XRP. On unparsable input, integer
     * returns 0 and the other helpers return null.
     */
    public static class Math extends BigDecimal
    {

        public Math(String val) {
            super(val);

        }

        public static long integer(final String val)
        {
            try {
                // Example: "1.5" gives 1500000. longValue drops any fraction of a drop, so
                // "0.0000015" gives 1.
                return new BigDecimal(val).multiply(new BigDecimal("1000000")).longValue();
            }
            catch (Exception e)
            {

            }
            return 0;
        }

        public static BigDecimal format(final String val)
        {
            try {
                // Dividing by a power of ten always ends, so no rounding mode is needed; "2500000"
                // gives 2.5.
                return new BigDecimal(val).divide(new BigDecimal("1000000"));
            }
            catch (Exception e)
            {

            }
            return null;
        }

        public static BigDecimal format(final long val)
        {
            try {
                return new BigDecimal(val).divide(new BigDecimal("1000000"));
            }
            catch (Exception e)
            {

            }
            return null;
        }

        public static String formatS(final String val)
        {
            try {
                // toPlainString keeps the result in plain decimal form rather than exponent
                // notation.
                return new BigDecimal(val).divide(new BigDecimal("1000000")).toPlainString();
            }
            catch (Exception e)
            {

            }
            return null;
        }

        public static String formatS(final long val)
        {
            try {
                // Same conversion for a long drop count; e.g. 2500000 gives "2.5".
                return new BigDecimal(val).divide(new BigDecimal("1000000")).toPlainString();
            }
            catch (Exception e)
            {

            }
            return null;
        }


    }

}
