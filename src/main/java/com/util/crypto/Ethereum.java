/*
 * Derives the wallet's Ethereum key from a seed, queries an Ethereum JSON-RPC node through one
 * shared web3j client for gas price, balance and nonce, and builds, signs and broadcasts
 * transactions. Background work runs on an eight-thread pool. keys stores the derived key in
 * preferences and then notifies the wallet fragment. web3GasRefresh refreshes the static gas_low
 * (in gwei) at most once per 15-second window. Each transaction-signing method fetches the
 * sender's PENDING nonce, re-derives the BIP44 key from Seed.seed and returns the signed bytes as
 * hex, to which broadcastTx and API.send prepend 0x. The nested Wei and Gwei classes convert
 * between base units and decimal amounts.
 */
package com.util.crypto;

import android.util.Log;

import com.fensavik.crypto.CoinTypes;
import com.fensavik.crypto.ECKeyPair;
import com.fensavik.crypto.Transaction;
import com.fensavik.crypto.bip32.ExtendedKey;
import com.fensavik.crypto.bip44.AddressIndex;
import com.fensavik.crypto.bip44.BIP44;
import com.fensavik.crypto.bip44.CoinPairDerive;
import com.fensavik.crypto.ethereum.EthTransaction;
import com.fensavik.crypto.utils.HexUtils;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.Wallet;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Strings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Sign;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGasPrice;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.http.HttpService;

public class Ethereum {

    /**
     * Shared by keys, web3Gas and runnableTime. runnableTime sleeps on one of these eight threads
     * while a refresh window is open.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * nonce is written by getAddressJSON and read by getNonce. gas_low holds the node's gas price
     * in whole gwei: web3Gas writes it, and getGas, getGasToUSD and GO.getGasFee read it. Until
     * the first refresh it is 0.
     */
    public static long nonce, gas_low = 0;
    /**
     * Throttle flag for web3GasRefresh: it is true from the start of a refresh until runnableTime
     * clears it.
     */
    public static boolean gasUpdated = false;

    /**
     * Gas price in gwei as a BigDecimal. It starts at 10 and web3Gas overwrites it together with
     * gas_low.
     */
    public static BigDecimal gas = new BigDecimal("10");

    private static String url = "https://eth-node.example";

    /**
     * One client for every node call in this class and its nested classes.
     */
    public static Web3j web3j = Web3j.build(new HttpService(url));

    /**
     * Sleeps 5 × 3000 ms = 15 s and then reopens the refresh window. The flag is cleared even if
     * the sleep is interrupted, so throttling can never stay stuck on.
     */
    public static Runnable runnableTime = () -> {
        try {
            Thread.sleep(5 * 3000);
            gasUpdated = false;
        } catch (Exception e) {
            gasUpdated = false;
        }
    };

    /**
     * Runs asynchronously, so callers learn of completion only through the wallet fragment's
     * keysCompleted callback. Exceptions are logged and swallowed, and in that case no callback
     * fires.
     */
    public static void keys(byte[] seed) {

        executorService.submit(() -> {

            try {

                final ExtendedKey master = ExtendedKey.create(seed);

                // BIP44 path: purpose 44, the Ethereum coin type, account 0, external chain, first
                // address.
                final AddressIndex addressIndex = BIP44.m()
                    .purpose44()
                    .coinType(CoinTypes.Ethereum)
                    .account(0)
                    .external()
                    .address(0, false);


                final ECKeyPair key = new CoinPairDerive(master).derive(addressIndex);

                // With no activity there is no context for preferences or the UI, so nothing is
                // stored or signalled.
                if (MainActivityJ.activity == null) {
                    return;
                }

                // The private key and the address are stored with a 0x prefix, and the public key
                // is stored as returned.
                Prefs.set(MainActivityJ.activity, "privateKeyETH", "0x"+ key.getPrivateKey());
                Prefs.set(MainActivityJ.activity, "publicKeyETH", key.getPublicKey());
                Prefs.set(MainActivityJ.activity, "publicAddressETH", "0x"+ key.getAddress());

                // Fragment lookup and the listener call must happen on the UI thread. Token
                // loading below continues on the pool thread without waiting for them.
                MainActivityJ.activity.runOnUiThread(() -> {
                    WalletFragmentJ wallet = (WalletFragmentJ) ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                    if (wallet != null) {
                        wallet.listener.keysCompleted();
                    }
                });

                // Loads tokens only after the keys are in preferences.
                Database db = new Database(MainActivityJ.activity);
                Wallet.tokens(MainActivityJ.activity, db);

            } catch (Exception e) {
                Log.e("::_", "ETHEREUM EXCEPTION (keys)" + e.toString());
            }

        });
    }

    /**
     * Fire-and-forget: the submitted task's return value is never read, so results reach callers
     * only through gas_low and gas.
     */
    public static void web3Gas() {

        executorService.submit(() -> {
            try {
                long wei = (Long.valueOf(web3j.ethGasPrice().send().getGasPrice().toString()));
                // Integer division truncates wei to whole gwei. For example, 1500000000 wei
                // becomes 1, and any price under 1 gwei becomes 0.
                gas_low = wei / 1000000000;
                gas = new BigDecimal(gas_low);
                return (int) (gas_low);
            } catch (Exception e) {
                return 10;
            }
        });

    }

    /**
     * Only the first call within a 15-second window starts a fetch. Later calls return at once
     * until runnableTime clears gasUpdated.
     */
    public static void web3GasRefresh() {
        if (!gasUpdated) {
            gasUpdated = true;
            web3Gas();
            executorService.submit(runnableTime);
        }
    }

    /**
     * Returns the LATEST balance in ether as a plain decimal string, or null on any network or
     * parse failure.
     */
    public static String web3Balance(String address) {

        try {

            EthGetBalance balance = web3j.ethGetBalance(address, DefaultBlockParameterName.LATEST).send();

            BigInteger wei = balance.getBalance();
            BigDecimal ether = new BigDecimal(wei.toString());
            // Dividing by 10^18 always terminates, so BigDecimal.divide needs no scale. For
            // example, 1500000000000000000 wei gives "1.5".
            ether = ether.divide(new BigDecimal("1000000000000000000"));

            return ether.toPlainString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fee in USD = gas_low gwei / 10^9 × gas limit (21000 for a plain transfer, 200000 for a
     * contract) × price. For example, 20 gwei × 21000 = 0.00042 ether, and at a price of 2000 that
     * gives 0.84. A non-numeric price returns null.
     */
    public static String getGasToUSD(String usd_price, boolean contract) {
        try {
            return Strings.convertScientific(Double.valueOf(gas_low) / 1000000000 * (!contract ? 21000 : 200000) * Double.valueOf(usd_price));
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Same 200000 limit as getContractLimit, but as a BigDecimal for fee arithmetic.
     */
    public static BigDecimal contractLimit() {
        try {
            return new BigDecimal("200000");
        } catch (Exception e) {
            return new BigDecimal("0");
        }
    }


    /**
     * PENDING also counts transactions still in the node's pool, so back-to-back sends get
     * distinct nonces. On failure this throws.
     */
    public static long nonce(String address) {
        try {
            EthGetTransactionCount transactionCount = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.PENDING).send();
            return transactionCount.getTransactionCount().longValue();
        }
        catch (Exception e){
            Log.e("::_Ethereum", "nonce " + e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same PENDING count as nonce, but kept as a BigInteger for EthTransaction.create. Failure is
     * rethrown as IllegalStateException.
     */
    public static BigInteger nonceInt(String address) {
        try {
            EthGetTransactionCount transactionCount = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.PENDING).send();
            return transactionCount.getTransactionCount();
        }
        catch (Exception e){
            Log.e("::_Ethereum", "nonce " + e.getMessage());
            throw new IllegalStateException(e);
        }

    }

    /**
     * Returns the confirmed (LATEST) transaction count as a string and leaves it in the static
     * nonce for getNonce. Returns null on any failure.
     */
    public static String getAddressJSON(String address) {
        try {

            EthGetTransactionCount tc = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.PENDING).send();

            nonce = tc.getTransactionCount().longValue();

            // This second query overwrites the PENDING value read just above, so the result
            // excludes transactions still waiting in the pool.
            tc = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.LATEST).send();

            nonce = tc.getTransactionCount().longValue();

            if (tc == null) {
                return null;
            }

            return String.valueOf(nonce);

        }catch (Exception e) {
            return null;
        }
    }

    /**
     * The nonce comes from PENDING, which also counts transactions still in the node's pool, so a
     * second send before the first is mined gets the next nonce.
     */
    public static String buildTransaction(String from, String to, BigInteger amount, BigInteger gas) {
        try {

            EthGetTransactionCount count = web3j.ethGetTransactionCount(from, DefaultBlockParameterName.PENDING).send();

            BigInteger nonce = count.getTransactionCount();

            Log.e("::_", "eth nonce " + nonce);

            // Plain ether transfer with the 21000 gas limit from getLimit. gas is the caller's
            // price in wei.
            Transaction transaction = EthTransaction.create(to, amount, nonce, gas, getLimit(), 1);

            // The key is derived from the seed on every call rather than read from preferences, so
            // Seed.seed must already be set.
            final ExtendedKey master = ExtendedKey.create(Seed.seed);

            final AddressIndex addressIndex = BIP44.m()
                    .purpose44()
                    .coinType(CoinTypes.Ethereum)
                    .account(0)
                    .external()
                    .address(0);

            final ECKeyPair key = new CoinPairDerive(master).derive(addressIndex);

            final byte signedTransaction[] = transaction.sign(key);

            return HexUtils.toHex(signedTransaction);

        }catch (Exception e) {
            Log.e("::_", "Ethereum buildTransaction exception "+ e.toString());
            return null;
        }
    }

    /**
     * Uses the 200000 contract limit. A nonce failure makes nonceInt throw, and the catch below
     * turns that into null like any other error.
     */
    public static String buildContractTransaction(String from, String to, BigInteger amount, BigInteger gas) {
        try {

            Transaction transaction = EthTransaction.create(to, amount, nonceInt(from), gas, getContractLimit(), 1);

            final ExtendedKey master = ExtendedKey.create(Seed.seed);

            final AddressIndex addressIndex = BIP44.m()
                    .purpose44()
                    .coinType(CoinTypes.Ethereum)
                    .account(0)
                    .external()
                    .address(0);

            final ECKeyPair key = new CoinPairDerive(master).derive(addressIndex);

            final byte signedTransaction[] = transaction.sign(key);

            return HexUtils.toHex(signedTransaction);

        }catch (Exception e) {
            Log.e("::_Ethereum", "buildContractTransaction exception "+ e.toString());
            return null;
        }
    }


    /**
     * Same as buildContractTransaction except that the caller chooses the gas limit.
     */
    public static String buildContractTransactionWithLimit(String from, String to, BigInteger amount, BigInteger gas, BigInteger limit) {
        try {

            Transaction transaction = EthTransaction.create(to, amount, nonceInt(from), gas, limit, 1);

            final ExtendedKey master = ExtendedKey.create(Seed.seed);

            final AddressIndex addressIndex = BIP44.m()
                    .purpose44()
                    .coinType(CoinTypes.Ethereum)
                    .account(0)
                    .external()
                    .address(0);

            final ECKeyPair key = new CoinPairDerive(master).derive(addressIndex);

            final byte signedTransaction[] = transaction.sign(key);

            return HexUtils.toHex(signedTransaction);

        }catch (Exception e) {
            Log.e("::_Ethereum", "buildContractTransaction exception "+ e.toString());
            return null;
        }
    }

    /**
     * Uses the PENDING nonce and a fixed gas limit of 200000.
     */
    public static String signContract(String from, String to, BigInteger amount, BigInteger gas) {
        try {

            EthGetTransactionCount count = web3j.ethGetTransactionCount(from, DefaultBlockParameterName.PENDING).send();

            BigInteger nonce = count.getTransactionCount();

            Transaction transaction = EthTransaction.create(to, amount, nonce, gas, new BigInteger("200000"), 1);

            final ExtendedKey master = ExtendedKey.create(Seed.seed);

            final AddressIndex addressIndex = BIP44.m()
                    .purpose44()
                    .coinType(CoinTypes.Ethereum)
                    .account(0)
                    .external()
                    .address(0);

            final ECKeyPair key = new CoinPairDerive(master).derive(addressIndex);

            final byte signedTransaction[] = transaction.sign(key);

            return HexUtils.toHex(signedTransaction);

        }catch (Exception e) {
            Log.e("::_Ethereum", "signContract exception "+ e.toString());
            return null;
        }

    }

    /**
     * Checks only the format: 0x followed by exactly 40 hex digits in either case. Mixed-case
     * checksums are not verified, and a null address throws.
     */
    public static boolean isValidAddress(String address) {

        String pattern = "^0x[0-9a-fA-F]{40}$";

        if (address.matches(pattern)) {
            return true;
        }

        return false;
    }

    /**
     * Sends the signed hex through the eth_sendRawTransaction JSON-RPC method. Returns the node's
     * JSON reply, or null if the request throws.
     */
    public static JSONObject broadcastTx(final String signedTx) {
        try {

            return Http.infuraJsonRPC("https://eth-node.example", "eth_sendRawTransaction", "0x" + signedTx);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts gas_low from gwei to wei. For example, 20 becomes 20000000000.
     */
    public static BigInteger getGas() {
        long lg = gas_low * 1000000000;
        return new BigInteger(String.valueOf(lg));
    }

    /**
     * Reflects only the last value stored by getAddressJSON, and 0 before its first success.
     */
    public static BigInteger getNonce() {
        return new BigInteger(String.valueOf(nonce));
    }

    // ether transfers
    public static BigInteger getLimit() {
        return new BigInteger("21000");
    }

    //contracts
    public static BigInteger getContractLimit() {
        return new BigInteger("200000");
    }

    /**
     * Hex of the string's bytes in the platform default charset, read as an unsigned number.
     * Leading zero nibbles are dropped, so "A" gives "41".
     */
    public static String toHex(String arg) {
        return String.format("%x", new BigInteger(1, arg.getBytes()));
    }


    /**
     * Signs the message with the Ethereum signed-message prefix, using the private key stored in
     * preferences. Returns JSON with the recovered key and the v, r and s parts, or null on any
     * failure.
     */
    public static String sign(final String message) {
        try {

            Credentials creds = Credentials.create(Objects.privateKeyETH(MainActivityJ.activity));

            Sign.SignatureData signatureData = Sign.signPrefixedMessage(message.getBytes(), creds.getEcKeyPair());
            // Recovers the public key from the fresh signature. This value, not the message text,
            // goes under the "message" key.
            BigInteger publicKey = Sign.signedPrefixedMessageToKey(message.getBytes(), signatureData);
            String publicKeyHex = publicKey.toString(16);

            JSONObject json = new JSONObject();
            json.put("message", "0x" + publicKeyHex);
            // Only the first byte of V is put into the JSON.
            json.put("v", signatureData.getV()[0]);
            json.put("r", HexUtils.toHex(signatureData.getR()));
            json.put("s", HexUtils.toHex(signatureData.getS()));

            return json.toString();

        } catch (Exception e) {
            Log.e("::_Ethereum", "sign exception " + e.toString());
            return null;
        }
    }


    /**
     * Gwei to wei. For example, 25 becomes 25000000000.
     */
    public static BigInteger gasPrice(long gas_price) {
        BigDecimal decimal = new BigDecimal(gas_price);
        decimal = decimal.multiply(new BigDecimal("1000000000"));

        return decimal.toBigInteger();
    }



    /**
     * Unit helpers for the 10^18 wei-per-ether scale. Each helper returns null instead of throwing
     * on bad input.
     */
    public static class Wei extends BigDecimal {
        public Wei(String value) {
            super(value);
        }

        /**
         * Ether decimal to wei, truncated toward zero by toBigInteger. For example, "0.5" becomes
         * 500000000000000000.
         */
        public static BigInteger integer(String value) {
            try {
                BigDecimal decimal = new BigDecimal(value);
                decimal = decimal.multiply(new BigDecimal("1000000000000000000"));
                return decimal.toBigInteger();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null value fails while unboxing, and that failure is caught and returned as null.
         */
        public static BigInteger integer(Long value) {
            try {
                BigDecimal decimal = new BigDecimal(value);
                decimal = decimal.multiply(new BigDecimal("1000000000000000000"));
                return decimal.toBigInteger();
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Wei to ether. The division by a power of ten is always exact, so "1000000000000000000"
         * gives 1.
         */
        public static BigDecimal format(String value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000000000000"));
                return wei;
            } catch (Exception e) {
                return null;
            }
        }

        public static BigDecimal format(long value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000000000000"));
                return wei;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Like format, but returns a plain string without an exponent.
         */
        public static String formatS(String value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000000000000"));
                return wei.toPlainString();
            } catch (Exception e) {
                return null;
            }
        }

        public static String formatS(long value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000000000000"));
                return wei.toPlainString();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Same conversions as Wei at the 10^9 wei-per-gwei scale. Format can also turn a wei amount
     * into gwei.
     */
    public static class Gwei {

        /**
         * Gwei decimal to wei, truncated. For example, "1.5" becomes 1500000000.
         */
        public static BigInteger integer(String value) {
            try {
                BigDecimal decimal = new BigDecimal(value);
                decimal = decimal.multiply(new BigDecimal("1000000000"));
                return decimal.toBigInteger();
            } catch (Exception e) {
                return null;
            }
        }

        public static BigInteger integer(Long value) {
            try {
                BigDecimal decimal = new BigDecimal(value);
                decimal = decimal.multiply(new BigDecimal("1000000000"));
                return decimal.toBigInteger();
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Wei string to gwei. For example, "20000000000" becomes 20. Utils.gas uses this on the
         * node's price.
         */
        public static BigDecimal format(String value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000"));
                return wei;
            } catch (Exception e) {
                return null;
            }
        }

        public static BigDecimal format(long value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000"));
                return wei;
            } catch (Exception e) {
                return null;
            }
        }

        public static String formatS(String value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000"));
                return wei.toPlainString();
            } catch (Exception e) {
                return null;
            }
        }

        public static String formatS(long value) {
            try {
                BigDecimal wei = new BigDecimal(value);
                wei = wei.divide(new BigDecimal("1000000000"));
                return wei.toPlainString();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Calls to external services. Each method returns null instead of throwing.
     */
    public static class API {

        /**
         * Fetches the account's history from the Ethplorer service with a page size of 500, and
         * returns the raw response body.
         */
        public static String transactions(String account) {
            try {
                String url = "https://ethplorer.io/service/service.php?data=" + account + "&page=pageSize%3D500&showTx=all";
                return Https.get(url);
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Prepends 0x before eth_sendRawTransaction. A null reply throws inside the try and so
         * also yields null.
         */
        public static String send(String signedTx) {
            try {

                String api = "https://eth-node.example";

                JSONObject result = Http.infuraJsonRPC(api, "eth_sendRawTransaction", "0x" + signedTx);
                return result.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class Utils {

        /**
         * Fetches the node price in whole gwei, truncated. Below 2 gwei it returns 2 when fast and
         * 4 otherwise. From 2 gwei up, fast returns the node price and the other case doubles it:
         * at 30 gwei, fast gives 30 and the other gives 60. A failed query returns 0.
         */
        public static long gas(boolean fast) {
            long gwei = 0;
            try {
                EthGasPrice gasPrice = web3j.ethGasPrice().send();
                BigDecimal gas_price = Gwei.format(gasPrice.getGasPrice().toString());
                gwei = gas_price.longValue();
            } catch (Exception e) {
                return 0;
            }
            long safelow;
            if (gwei < 2) {
                safelow = (fast) ? 2 : 4;
            } else {
                safelow = (fast) ? gwei : gwei * 2;
            }
            return safelow;
        }


        /**
         * Fee in ether = gwei / 10^9 × limit. For example, 20 gwei × 21000 gives "0.00042".
         * stripTrailingZeros applies to the limit and does not change its value, and isStandard
         * does not affect the result.
         */
        public static String gasWithLimit(long gas, boolean isStandard, boolean isContract) {
            try {
                return Gwei.format(gas).multiply(new BigDecimal(((isContract) ? "200000" : "21000")).stripTrailingZeros()).toPlainString();
            }
            catch (Exception e) {
                return null;
            }
        }


        /**
         * Like gasWithLimit, but a contract uses the caller's limit string, which must parse as a
         * number or null is returned.
         */
        public static String gasWithCustomLimit(long gas, boolean isStandard, boolean isContract, String limit) {
            try {
                String price = Gwei.format(gas).multiply(new BigDecimal(((isContract) ? limit : "21000"))).toPlainString();

                return price;
            }
            catch (Exception e) {
                return null;
            }
        }

        /**
         * Signs a plain transfer at the 21000 limit with the PENDING nonce and the caller's price
         * in wei. Returns the signed hex or null.
         */
        public static String transaction(String from, String to, BigInteger value, BigInteger price) {

            final String METHOD_NAME = "transaction";

            String transaction;

            try {

                EthGetTransactionCount ethGetTransactionCount = web3j.ethGetTransactionCount(from, DefaultBlockParameterName.PENDING).send();

                BigInteger nonce = ethGetTransactionCount.getTransactionCount();

                // Drops the first two characters, normally the 0x prefix, before the address
                // reaches EthTransaction.create. A recipient shorter than two characters throws
                // and yields null.
                to = to.substring(2);

                Transaction tx = EthTransaction.create(to, value, nonce, price, new BigInteger("21000"), 1);

                final ExtendedKey master = ExtendedKey.create(Seed.seed);

                final AddressIndex addressIndex = BIP44.m()
                        .purpose44()
                        .coinType(CoinTypes.Ethereum)
                        .account(0)
                        .external()
                        .address(0);

                final ECKeyPair key = new CoinPairDerive(master).derive(addressIndex);

                final byte signedTransaction[] = tx.sign(key);

                transaction = HexUtils.toHex(signedTransaction);

            } catch (Exception e) {
                Log.e("::_Ethereum", METHOD_NAME + " exception " + e.toString());
                return null;
            }

            return transaction;
        }


    }
}
