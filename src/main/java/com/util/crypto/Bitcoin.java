/*
 * Derives a Bitcoin key pair from seed bytes and stores it in preferences, converts between
 * satoshi, BTC and USD strings, picks unspent outputs from the blockchain.info unspent endpoint,
 * builds and signs transactions, broadcasts them, and caches a per-byte fee. Key derivation runs
 * on a shared four-thread pool and reports back to the wallet fragment on the UI thread. The
 * single-input path needs getAddressJSON to run first, because it leaves the chosen output in
 * static fields that buildTransaction then reads. The multi-input path takes the unspent-output
 * array directly, filters it to the source script, and lets BTCUtils select inputs and compute
 * fees. The network and build methods return null, or a fallback fee, on failure instead of
 * throwing.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fensavik.crypto.CoinTypes;
import com.fensavik.crypto.ECKeyPair;
import com.fensavik.crypto.bip32.ExtendedKey;
import com.fensavik.crypto.bip44.AddressIndex;
import com.fensavik.crypto.bip44.BIP44;
import com.fensavik.crypto.bip44.CoinPairDerive;
import com.fensavik.crypto.bitcoin.BTCTransaction;
import com.fensavik.crypto.utils.HexUtils;
import com.fensavik.crypto.utils.SHA256;
import com.sf.monarch.java.MainActivityJ;
import com.sf.monarch.java.a.Wallet.WalletActivity.WalletFragmentJ;
import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.crypto.btc.Address;
import com.util.crypto.btc.BTCUtils;
import com.util.crypto.btc.KeyPair;
import com.util.crypto.btc.Transaction;
import com.util.crypto.btc.UnspentOutputInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bitcoin extends Activity {
    /**
     * Value of the output chosen by getAddressJSON. buildTransaction subtracts the payment and the
     * fee from it to get the change.
     */
    public static long unspentSatoshi;
    /**
     * Output index of the chosen output inside its transaction. It pairs with tx_hash_big_endian
     * to form the spent outpoint.
     */
    public static int tx_output_n;
    private static final long SEND_MAX = -1;
    public static String alert_546 = "Please a at least 546 Satoshis which is equivalent to 0.00000546 BTC.";
    public static String alert_invalid = "Invalid Amount";
    /**
     * Default fee in satoshi. Each method below takes its own fee parameter, which shadows this
     * field inside that method.
     */
    public static long fee = 500;

    public static void keys(byte[] data) {
        // Derivation runs off the calling thread. Any failure, including a bad seed, is only
        // logged, so the fragment's keysCompleted is then never called.
        executorService.submit(() -> {
                    try {
                        ExtendedKey masterKey = ExtendedKey.create(data);
                        // Uses the purpose-44 path with account 0, the external chain and address
                        // index 0. buildTransaction, minerFee and buildTransactionFinal derive
                        // this same key to sign.
                        AddressIndex addressIndex = BIP44.m().purpose44().coinType(CoinTypes.Bitcoin).account(0).external().address(0);

                        CoinPairDerive pairDerive = new CoinPairDerive(masterKey);
                        ECKeyPair pair = pairDerive.derive(addressIndex);

                        // Stops before writing anything if no activity is available, because Prefs
                        // needs it as a context.
                        if (MainActivityJ.activity == null) return;

                        // keys, bip49 and bip84 all write the same three preference keys.
                        // Whichever of them finishes last decides the stored key pair and address.
                        Prefs.set(MainActivityJ.activity, "privateKeyBTC", pair.getPrivateKey());
                        Prefs.set(MainActivityJ.activity, "publicKeyBTC", pair.getPublicKey());
                        Prefs.set(MainActivityJ.activity, "publicAddressBTC", pair.getAddress());
                        ((MainActivityJ) MainActivityJ.activity).runOnUiThread(() -> {
                            WalletFragmentJ fragment = (WalletFragmentJ) ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                            if (fragment != null) {
                                fragment.listener.keysCompleted();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("::_Bitcoin", "keys exception" + e.toString());
                    }
                }
        );
    }

    public static void bip49(byte[] data) {
        executorService.submit(() -> {
                    try {
                        ExtendedKey masterKey = ExtendedKey.create(data);
                        // Same flow as keys, but derived under purpose 49.
                        AddressIndex addressIndex = BIP44.m().purpose49().coinType(CoinTypes.Bitcoin).account(0).external().address(0);
                        CoinPairDerive pairDerive = new CoinPairDerive(masterKey);
                        ECKeyPair pair = pairDerive.derive(addressIndex);

                        Log.e("::_KEYS", "BTC bip84 publicKeyBTC " + pair.getPublicKey());
                        Log.e("::_KEYS", "BTC bip84 publicAddressBTC " + Address.publicKeyToP2wkhAddress(false, pair.getRawPublicKey()));

                        Prefs.set(MainActivityJ.activity, "privateKeyBTC", pair.getPrivateKey());
                        Prefs.set(MainActivityJ.activity, "publicKeyBTC", pair.getPublicKey());
                        // The stored address is the P2SH-wrapped segwit form built from the raw
                        // public key, not the address the key pair reports itself. The log line
                        // above prints the native segwit form instead.
                        Prefs.set(MainActivityJ.activity, "publicAddressBTC", Address.publicKeyToP2shP2wkhAddress(false, pair.getRawPublicKey()));
                        ((MainActivityJ) MainActivityJ.activity).runOnUiThread(() -> {
                            WalletFragmentJ fragment = (WalletFragmentJ) ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                            if (fragment != null) {
                                fragment.listener.keysCompleted();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("::_Bitcoin", "keys exception" + e.toString());
                    }
                }
        );
    }

    public static void bip84(byte[] data) {
        executorService.submit(() -> {
                    try {
                        ExtendedKey masterKey = ExtendedKey.create(data);
                        // Same flow as keys, but derived under purpose 84.
                        AddressIndex addressIndex = BIP44.m().purpose84().coinType(CoinTypes.Bitcoin).account(0).external().address(0);
                        CoinPairDerive pairDerive = new CoinPairDerive(masterKey);
                        ECKeyPair pair = pairDerive.derive(addressIndex);

                        Log.e("::_KEYS", "BTC bip84 publicKeyBTC " + pair.getPublicKey());
                        Log.e("::_KEYS", "BTC bip84 publicAddressBTC " + Address.publicKeyToP2wkhAddress(false, pair.getRawPublicKey()));

                        Prefs.set(MainActivityJ.activity, "privateKeyBTC", pair.getPrivateKey());
                        Prefs.set(MainActivityJ.activity, "publicKeyBTC", pair.getPublicKey());
                        // Stores the native segwit (P2WPKH) address built from the raw public key.
                        Prefs.set(MainActivityJ.activity, "publicAddressBTC", Address.publicKeyToP2wkhAddress(false, pair.getRawPublicKey()));
                        ((MainActivityJ) MainActivityJ.activity).runOnUiThread(() -> {
                            WalletFragmentJ fragment = (WalletFragmentJ) ((MainActivityJ) MainActivityJ.activity).fragmentTag("WalletFragment");
                            if (fragment != null) {
                                fragment.listener.keysCompleted();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("::_Bitcoin", "keys exception" + e.toString());
                    }
                }
        );
    }

    public static String bitcoinSell(String str1, String str2) {
        // Both strings are parsed as doubles, so unparseable or null input throws instead of
        // returning null. For example, "0.5" minus "0.2" is about 0.3, and convertScientific then
        // turns that into its output string.
        return Strings.convertScientific((Double.valueOf(str1) - Double.valueOf(str2)));
    }

    public static String usdToBitcoin(String usd, String price) {
        try {
            // Converts USD to satoshi: usd / price * 100,000,000, rounded to a whole number. For
            // example, "50" at a price of "25000" gives 0.002 BTC, which is "200000". A price of
            // "0" does not throw; it yields the text "Infinity".
            return String.format("%.0f", (Double.valueOf(usd) / Double.valueOf(price) * (new BigInteger("100000000").doubleValue())));
        } catch (Exception e) {
            return null;
        }
    }

    public static String satoshiToBitcoin(String satoshi) {
        try {
            // Divides by 100,000,000 and keeps eight decimals, so "150000" becomes "0.00150000".
            // String.format uses the default locale, so the decimal separator can be a comma.
            return String.format("%.8f", (Double.valueOf(satoshi) / (new BigInteger("100000000").doubleValue())));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getTxHash(String hex) {
        // Double SHA-256 of the raw transaction bytes, reversed into the byte order used to
        // display a txid, then hex-encoded.
        return HexUtils.toHex(BTCUtils.reverse(SHA256.sha256(SHA256.sha256(HexUtils.fromHex(hex)))));
    }

    //Unspent Outputs https://blockchain.info/unspent?active=$bitcoin_address
    // The chosen output is kept in unspentSatoshi, tx_hash_big_endian and tx_output_n.
    public static JSONArray getAddressJSON(String bitcoinAddress, long satoshi, long fee) {
        try {
            // The chosen output has to exceed the payment plus the fee strictly; an output exactly
            // equal to it is not chosen.
            long satoshiPlusFee = satoshi + fee;
            String str = Http.request("GET", "https://blockchain.info/unspent?active=" + bitcoinAddress, 7500, 15000);
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("unspent_outputs");
            unspentSatoshi = 0;
            boolean _satoshi = false;
            long value;
            // Ends with the smallest output greater than satoshiPlusFee. If no output qualifies,
            // the last output in the list is kept. Outputs recorded before a match are all at most
            // the needed amount, so the first qualifying value always passes the first test. For
            // example, needing 1500 from [2000, 1600, 1500] picks 1600.
            for (int i = 0; i < jsonArray.length(); i++) {
                value = jsonArray.getJSONObject(i).getLong("value");
                if (unspentSatoshi < value && !_satoshi && value > satoshiPlusFee) {
                    unspentSatoshi = value;
                    tx_hash_big_endian = jsonArray.getJSONObject(i).getString("tx_hash_big_endian");
                    tx_output_n = jsonArray.getJSONObject(i).getInt("tx_output_n");
                    _satoshi = true;
                } else {
                    // Until a qualifying output is found, each non-qualifying output overwrites
                    // the selection. That is why the last one remains when none is large enough.
                    if (!_satoshi) {
                        unspentSatoshi = value;
                        tx_hash_big_endian = jsonArray.getJSONObject(i).getString("tx_hash_big_endian");
                        tx_output_n = jsonArray.getJSONObject(i).getInt("tx_output_n");
                    } else {
                        // After a match, only a smaller output that still qualifies replaces it.
                        if (value < unspentSatoshi && value > satoshiPlusFee) {
                            unspentSatoshi = value;
                            tx_hash_big_endian = jsonArray.getJSONObject(i).getString("tx_hash_big_endian");
                            tx_output_n = jsonArray.getJSONObject(i).getInt("tx_output_n");
                        }
                    }
                }
            }
            // An empty list leaves unspentSatoshi at 0, and the hash and index keep whatever an
            // earlier call stored.
            return jsonArray;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray unspentTx(String address) {
        try {
            // Same endpoint as getAddressJSON, but it only returns the array and changes no static
            // state. A null response is turned into an exception so the method returns null.
            String str = Http.getSSL("https://blockchain.info/unspent?active=" + address);
            if (str == null) throw new Exception();
            JSONObject jsonObject = new JSONObject(str);
            return jsonObject.getJSONArray("unspent_outputs");
        } catch (Exception e) {
            return null;
        }
    }

    public static class API {
        public static String send(String hex) {
            try {
                JSONObject jsonpObject = new JSONObject();
                // The body is a JSON object whose single "transaction" field holds the signed
                // transaction hex.
                jsonpObject.put("transaction", hex);
                return Https.post("https://node.bitcoin.wallet-backend.example/transaction", jsonpObject);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Hash of the output chosen by getAddressJSON, in the form the endpoint gives it.
     * buildTransaction reads it as its only input.
     */
    public static String tx_hash_big_endian;

    /**
     * Builds one input and two outputs, the payment and the change, from the output getAddressJSON
     * stored. It must not run before getAddressJSON has succeeded for the same address and amount.
     */
    public static String buildTransaction(String sourceAddress, String destinationAddress, long satoshi, long fee) {
        try {
            BTCTransaction.Input[] inputs = new BTCTransaction.Input[1];
            BTCTransaction.Output[] outputs = new BTCTransaction.Output[2];

            BTCTransaction.OutPoint outPoint = new BTCTransaction.OutPoint(HexUtils.fromHex(tx_hash_big_endian), tx_output_n);

            // The input carries the source address's output script, which is the script the
            // signature covers. A sequence of -1 is all bits set.
            inputs[0] = new BTCTransaction.Input(outPoint, BTCTransaction.Script.buildOutput(sourceAddress), -1);

            outputs[0] = new BTCTransaction.Output(satoshi, BTCTransaction.Script.buildOutput(destinationAddress));

            // For example, an unspent output of 10000 with satoshi 6000 and fee 500 gives a change
            // of 3500. A negative change returns null. A change of exactly 0 still produces a
            // zero-value change output.
            long change = unspentSatoshi - satoshi - fee;
            if (change < 0) return null;

            outputs[1] = new BTCTransaction.Output(change, BTCTransaction.Script.buildOutput(sourceAddress));

            BTCTransaction transaction = new BTCTransaction(inputs, outputs, 0);

            // The signing key is always the purpose-44 key derived from Seed.seed, whichever
            // derivation stored the current address.
            ExtendedKey masterKey = ExtendedKey.create(Seed.seed);
            AddressIndex addressIndex = BIP44.m().purpose44().coinType(CoinTypes.Bitcoin).account(0).external().address(0);
            CoinPairDerive pairDerive = new CoinPairDerive(masterKey);
            ECKeyPair pair = pairDerive.derive(addressIndex);

            byte[] signedTransaction = transaction.sign(pair);

            return HexUtils.toHex(signedTransaction);
        } catch (Exception e) {
            Log.e("", "buildTransaction exception " + e.toString());
            return null;
        }
    }

    public static String minerFee(String sourceAddress, String destinationAddress, long satoshi, long fee, JSONArray unspentJSONArray) {
        try {
            ExtendedKey masterKey = ExtendedKey.create(Seed.seed);
            AddressIndex addressIndex = BIP44.m().purpose44().coinType(CoinTypes.Bitcoin).account(0).external().address(0);
            CoinPairDerive pairDerive = new CoinPairDerive(masterKey);
            ECKeyPair pair = pairDerive.derive(addressIndex);
            // Converts the derived key into BTCUtils' own key type, so the UTXO list and fee
            // calculation can use its address and script helpers.
            BTCUtils.PrivateKeyInfo info = BTCUtils.decodePrivateKey(pair.getPrivateKey(), false);
            KeyPair keyPair = new KeyPair(info, 1);

            byte[] scriptSource = Transaction.Script.buildOutput(sourceAddress).bytes;
            ArrayList<UnspentOutputInfo> utxos = new ArrayList<>();
            // Keeps only outputs whose script matches the source address's output script. The
            // tx_hash field is reversed into internal byte order before use.
            for (int i = 0; i < unspentJSONArray.length(); i++) {
                JSONObject utxo = unspentJSONArray.getJSONObject(i);
                byte[] txHash = BTCUtils.reverse(BTCUtils.fromHex(utxo.getString("tx_hash")));
                Transaction.Script script = new Transaction.Script(BTCUtils.fromHex(utxo.getString("script")));
                if (Arrays.equals(scriptSource, script.bytes)) {
                    long value = utxo.getLong("value");
                    int outputIndex = (int) utxo.getLong("tx_output_n");
                    utxos.add(new UnspentOutputInfo(keyPair, txHash, script, value, outputIndex));
                }
            }
            // BTCUtils picks the inputs and returns the fee. Change goes to the key pair's own
            // address, not to sourceAddress. The result is returned as a decimal string, or null
            // on any error.
            return String.valueOf(BTCUtils.getMinerFee(utxos, destinationAddress, keyPair.address.addressString, satoshi, fee, 0));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same input filtering as minerFee, then builds, verifies and prices the transaction.
     * It returns a JSON string with the fee and the signed hex.
     */
    public static String buildTransactionFinal(String sourceAddress, String destinationAddress, long satoshi, long fee, JSONArray unspentJSONArray) {
        try {
            ExtendedKey masterKey = ExtendedKey.create(Seed.seed);
            AddressIndex addressIndex = BIP44.m().purpose44().coinType(CoinTypes.Bitcoin).account(0).external().address(0);
            CoinPairDerive pairDerive = new CoinPairDerive(masterKey);
            ECKeyPair pair = pairDerive.derive(addressIndex);
            BTCUtils.PrivateKeyInfo info = BTCUtils.decodePrivateKey(pair.getPrivateKey(), false);
            KeyPair keyPair = new KeyPair(info, 1);

            byte[] scriptSource = Transaction.Script.buildOutput(sourceAddress).bytes;
            ArrayList<UnspentOutputInfo> utxos = new ArrayList<>();
            for (int i = 0; i < unspentJSONArray.length(); i++) {
                JSONObject utxo = unspentJSONArray.getJSONObject(i);
                byte[] txHash = BTCUtils.reverse(BTCUtils.fromHex(utxo.getString("tx_hash")));
                Transaction.Script script = new Transaction.Script(BTCUtils.fromHex(utxo.getString("script")));
                if (Arrays.equals(scriptSource, script.bytes)) {
                    long value = utxo.getLong("value");
                    int outputIndex = (int) utxo.getLong("tx_output_n");
                    utxos.add(new UnspentOutputInfo(keyPair, txHash, script, value, outputIndex));
                }
            }
            Transaction tx = BTCUtils.createTransaction(utxos, destinationAddress, keyPair.address.addressString, satoshi, fee, 0);
            // BTCUtils signals that it could not build the transaction, for example from too few
            // funds, with null.
            if (tx == null) return null;

            Transaction.Script[] scriptPubKeys = new Transaction.Script[tx.inputs.length];
            long[] values = new long[tx.inputs.length];
            // Matches each input back to its UTXO by hash and output index, because verification
            // needs the spent script and value in input order. An input with no match leaves a
            // null script and a value of 0.
            for (int i = 0; i < tx.inputs.length; i++) {
                Transaction.Input input = tx.inputs[i];
                for (UnspentOutputInfo u : utxos) {
                    if (Arrays.equals(u.txHash, input.outPoint.hash) && u.outputIndex == input.outPoint.index) {
                        scriptPubKeys[i] = u.scriptPubKey;
                        values[i] = u.value;
                        break;
                    }
                }
            }
            // Any exception thrown here makes the method return null.
            BTCUtils.verify(scriptPubKeys, values, tx, false);

            long inputAmount = 0L;
            for (Transaction.Input input : tx.inputs) {
                for (UnspentOutputInfo u : utxos) {
                    if (Arrays.equals(u.txHash, input.outPoint.hash) && u.outputIndex == input.outPoint.index) {
                        inputAmount += u.value;
                    }
                }
            }
            long outputAmount = 0L;
            for (Transaction.Output out : tx.outputs) {
                outputAmount += out.value;
            }
            // The fee is whatever the inputs hold beyond the outputs. For example, inputs of 10000
            // and 5000 against outputs of 12000 and 2200 give 800.
            long fees = inputAmount - outputAmount;

            TransactionResult result = new TransactionResult(tx, null, fees);

            JSONObject object = new JSONObject();
            // The fee is stored as a string, and the tx field holds the serialized transaction as
            // hex.
            object.put("fee", String.valueOf(fees));
            object.put("tx", BTCUtils.toHex(result.btcTx.getBytes()));

            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String broadcastTx(String hex) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("transaction", hex);
            // Posts to the same endpoint as API.send, but through Http.request with 90-second
            // timeouts. It returns the raw response, or null.
            return Http.request("POST", "https://node.bitcoin.wallet-backend.example/transaction",
                    90000, 90000, true, true, jsonObject.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Holds either an error, with no transactions and a fee of -1, or a result with no error
     * message and ERROR_SOURCE_UNKNOWN. Only the result form is built in this class.
     */
    static class TransactionResult {
        static final int ERROR_SOURCE_UNKNOWN = 0;
        static final int ERROR_SOURCE_INPUT_TX_FIELD = 1;
        static final int ERROR_SOURCE_ADDRESS_FIELD = 2;
        static final int HINT_FOR_ADDRESS_FIELD = 3;
        static final int ERROR_SOURCE_AMOUNT_FIELD = 4;

        final Transaction btcTx;
        @Nullable
        final Transaction bchTx;
        final String errorMessage;
        final int errorSource;
        final long fee;

        TransactionResult(String error, int errorSource) {
            this.btcTx = null;
            this.bchTx = null;
            this.errorMessage = error;
            this.errorSource = errorSource;
            this.fee = -1;
        }

        TransactionResult(Transaction btcTx, @Nullable Transaction bchTx, long fee) {
            this.btcTx = btcTx;
            this.bchTx = bchTx;
            this.errorMessage = null;
            this.errorSource = ERROR_SOURCE_UNKNOWN;
            this.fee = fee;
        }
    }

    /**
     * Last fee successfully fetched by feePerByteSync. It is volatile because the pool thread and
     * callers read it.
     */
    public static volatile long feePerByte;
    /**
     * When true, feePerByte() returns the cached field without fetching. The runnable sets it for
     * the length of its wait.
     */
    public static volatile boolean isFeePerByte;
    /**
     * Shared by the three key derivations and the fee timer. Each timer run occupies one of the
     * four threads for 45 seconds.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    // Keeps the cached fee in use for 45 seconds before it is fetched again.
    static Runnable runnable = () -> {
        try {
            isFeePerByte = true;
            Thread.sleep(45000);
            // The thrown exception only routes control to the catch, so the flag is cleared both
            // after a normal wake and after an interrupt.
            throw new Exception();
        } catch (Exception e) {
            isFeePerByte = false;
        }
    };

    /**
     * Synchronized, so concurrent callers do not each fetch while no cached fee is in use.
     */
    public static synchronized long feePerByte() {
        if (!isFeePerByte) {
            long result = feePerByteSync();
            // feePerByteSync only writes the field on success, so equality normally means the
            // fetch worked and the cache window can start. A failed fetch returns 40 and leaves
            // the field alone, unless the field already held 40.
            if (result == feePerByte) {
                isFeePerByte = true;
                executorService.submit(runnable);
            }
            return result;
        }
        return feePerByte;
    }

    public static long feePerByteSync() {
        try {
            // Reads the "fast" value of the first entry in the "fee" array. A missing response,
            // bad JSON, or a non-integer string such as "12.5" ends in the fallback of 40.
            String str = com.sf.monarch.java.x.API.get(com.sf.monarch.java.x.API.fee + "/btc");
            if (str == null) throw new Exception();

            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("fee");
            feePerByte = Long.valueOf(jsonArray.getJSONObject(0).getString("fast"));
            return feePerByte;

        } catch (Exception e) {
            return 40;
        }
    }

}
