package stub;

import com.alrozo.slpwallet.CashAddr;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Bech32;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Utils;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.stellar.sdk.KeyPair;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

/**
 * The send side of the chain nodes and wallet backends (state "ledgers", as Chains.java reads
 * it): broadcasts, and the builds and signs some backends do for the app. A broadcast Bitcoin
 * transaction is parsed and each input's signature checked (bitcoinj) against the ledger
 * output it spends; each output becomes a transfer (the change one to the sender itself), the
 * first carrying the fee, and the answer is the transaction's id. The backends that build for a
 * private key (BCH, LTC, DGB) answer the transfer they would make, plainly hex-encoded, and
 * apply it when it is first broadcast. The ripple, stellar and NEO backends sign and send payments
 * for the key they are sent.
 */
class Send {

    static final NetworkParameters BITCOIN = MainNetParams.get();

    static void routes(Server server) throws Exception {
        JSONObject ledgers = server.state.getJSONObject("ledgers");

        // bitcoin node: {transaction: hex}
        server.route("POST", "/transaction", request -> {
            Transaction tx = new Transaction(BITCOIN, Utils.HEX.decode(request.json().getString("transaction")));
            JSONObject btc = ledgers.getJSONObject("btc");
            String from = null;
            BigDecimal in = BigDecimal.ZERO;
            JSONArray spends = new JSONArray();
            for (int i = 0; i < tx.getInputs().size(); i++) {
                TransactionInput input = tx.getInput(i);
                JSONObject output = output(btc, input.getOutpoint().getHash().toString(), (int) input.getOutpoint().getIndex());
                if (output == null || Chains.spent(btc, output)) return Server.Response.json(new JSONObject().put("error", "Missing inputs"));
                Script lock = ScriptBuilder.createOutputScript(Address.fromString(BITCOIN, output.getString("to")));
                input.getScriptSig().correctlySpends(tx, i, null, null, lock, Script.ALL_VERIFY_FLAGS);
                from = output.getString("to");
                in = in.add(new BigDecimal(output.getString("amount")));
                spends.put(Chains.outpoint(output));
            }
            BigDecimal out = BigDecimal.ZERO;
            for (TransactionOutput output : tx.getOutputs()) out = out.add(coins(output.getValue().value));
            if (out.compareTo(in) > 0) return Server.Response.json(new JSONObject().put("error", "Outputs exceed inputs"));
            String txid = tx.getTxId().toString();
            for (TransactionOutput output : tx.getOutputs()) {
                btc.getJSONArray("txs").put(new JSONObject().put("txid", txid).put("n", output.getIndex()).put("from", from)
                        .put("to", output.getScriptPubKey().getToAddress(BITCOIN).toString()).put("amount", coins(output.getValue().value).toPlainString())
                        .put("fee", output.getIndex() == 0 ? in.subtract(out).toPlainString() : "0").put("spends", spends).put("time", Instant.now().toString()));
            }
            return Server.Response.json(new JSONObject().put("txid", txid));
        });

        // wallet backend (BCH, LTC) and digibyte node (DGB) build for a key (the sender is its address):
        // {privateKey, toAddress or to, amount and fee in satoshis}; the fee left out when only
        // the size is asked. The built transfer is its JSON, hex-encoded.
        server.route("POST", "/transaction/(BCH|LTC)/generate", request -> build(ledgers, request.match.group(1).toLowerCase(), request.json()));
        server.route("POST", "/sign", request -> build(ledgers, "dgb", request.json()));

        // their broadcasts: the built transfer applied, its id the SHA-256 of its bytes
        server.route("POST", "/transaction/BCH/send", request -> {
            JSONObject sent = broadcast(ledgers, request.json().getString("hex"));
            return Server.Response.json(sent.has("error") ? sent : new JSONObject().put("hex", sent.getString("txid")));
        });
        server.route("POST", "/transaction/LTC/send", request -> {
            JSONObject sent = broadcast(ledgers, request.json().getString("hex"));
            return Server.Response.json(sent.has("error") ? sent : new JSONObject().put("hex", new JSONObject().put("data", sent)));
        });
        server.route("GET", "/api/sendtx/([0-9a-fA-F]+)", request -> {
            JSONObject sent = broadcast(ledgers, request.match.group(1));
            return Server.Response.json(sent.has("error") ? sent.put("message", sent.getString("error")) : new JSONObject().put("result", sent.getString("txid")));
        });

        // ripple and stellar nodes: the fee of a plain payment (XRP in whole coins, XLM in stroops)
        server.route("POST", "/getFee", request -> Server.Response.json(new JSONObject().put("fee", XRP_FEE)));
        server.route("GET", "/fee", request -> Server.Response.json(new JSONObject().put("fee", XLM_FEE)));

        // their payments, signed by the node for the key sent: XRP's form {fromAddress, toAddress,
        // amt, fee, privKey, pubKey, destTag}, the key checked against the sending address;
        // Stellar's {secretKey, destination, amount, fee (stroops), memo}, /create for a new account
        server.route("POST", "/(send|create)", request -> {
            JSONObject form = request.json();
            boolean xrp = form.has("privKey");
            String from, to = form.optString(xrp ? "toAddress" : "destination");
            BigDecimal amount = new BigDecimal(form.getString(xrp ? "amt" : "amount")), fee = new BigDecimal(form.getString("fee"));
            if (xrp) {
                from = form.getString("fromAddress");
                String publicKey = ECKey.fromPrivate(new java.math.BigInteger(form.getString("privKey"), 16)).getPublicKeyAsHex();
                if (!publicKey.equalsIgnoreCase(form.getString("pubKey")) || !rippleAddress(Utils.HEX.decode(publicKey)).equals(from)) {
                    return Server.Response.json(new JSONObject().put("error", "tefBAD_AUTH").put("message", "The key does not sign for " + from));
                }
            } else {
                from = KeyPair.fromSecretSeed(form.getString("secretKey")).getAccountId();
                fee = fee.movePointLeft(7);
            }
            JSONObject ledger = ledgers.getJSONObject(xrp ? "xrp" : "xlm");
            BigDecimal reserve = new BigDecimal(xrp ? "20" : "1");
            if (Chains.balance(ledgers, xrp ? "xrp" : "xlm", from, null).subtract(amount).subtract(fee).compareTo(reserve) < 0) {
                return Server.Response.json(new JSONObject().put("error", "underfunded").put("message", "Insufficient balance above the reserve"));
            }
            String txid = Sha256Hash.of((request.body + ledger.getJSONArray("txs").length()).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
            ledger.getJSONArray("txs").put(new JSONObject().put("txid", txid).put("from", from).put("to", to).put("amount", amount.toPlainString())
                    .put("fee", fee.toPlainString()).put("memo", form.optString(xrp ? "destTag" : "memo")).put("time", Instant.now().toString()));
            return Server.Response.json(xrp ? new JSONObject().put("success", "true").put("transId", txid) : new JSONObject().put("hash", txid.toLowerCase()));
        });

        // the wallet backend's NEO/GAS send for a key: {privateKey (WIF), toAddress, amount: {NEO|GAS: n}};
        // the key's unspent outputs of the asset are spent, the change goes back to it
        server.route("POST", "/transaction/NEO/generate/send", request -> {
            JSONObject asked = request.json();
            String from = Neo.addressOf(asked.getString("privateKey"));
            String asset = asked.getJSONObject("amount").keys().next();
            BigDecimal amount = new BigDecimal(asked.getJSONObject("amount").get(asset).toString());
            JSONObject neo = ledgers.getJSONObject("neo");
            BigDecimal held = Chains.balance(ledgers, "neo", from, asset);
            if (amount.signum() <= 0 || held.compareTo(amount) < 0) return Server.Response.json(new JSONObject().put("error", "Insufficient " + asset));
            JSONArray spends = new JSONArray();
            for (JSONObject tx : Chains.transfers(ledgers, "neo", from)) {
                if (tx.getString("to").equals(from) && asset.equals(tx.optString("asset")) && !Chains.spent(neo, tx)) spends.put(Chains.outpoint(tx));
            }
            String txid = Sha256Hash.of((request.body + neo.getJSONArray("txs").length()).getBytes(StandardCharsets.UTF_8)).toString();
            String time = Instant.now().toString();
            if (held.compareTo(amount) > 0) {
                neo.getJSONArray("txs").put(new JSONObject().put("txid", txid).put("n", 1).put("from", from).put("to", from)
                        .put("amount", held.subtract(amount).toPlainString()).put("asset", asset).put("spends", spends).put("time", time));
            }
            neo.getJSONArray("txs").put(new JSONObject().put("txid", txid).put("from", from).put("to", asked.getString("toAddress")).put("amount", amount.toPlainString())
                    .put("asset", asset).put("spends", spends).put("time", time));
            return Server.Response.json(new JSONObject().put("result", true).put("txid", txid));
        });
    }

    static final String XRP_FEE = "0.000012", XLM_FEE = "100";

    // an XRP address: version 0 and the key's hash, in Ripple's Base58 alphabet
    static String rippleAddress(byte[] publicKey) {
        String bitcoin = Base58.encodeChecked(0, Utils.sha256hash160(publicKey));
        StringBuilder ripple = new StringBuilder();
        for (char c : bitcoin.toCharArray()) ripple.append("rpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65jkm8oFqi1tuvAxyz".charAt("123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".indexOf(c)));
        return ripple.toString();
    }

    static Server.Response build(JSONObject ledgers, String chain, JSONObject asked) throws Exception {
        String from = address(chain, asked.getString("privateKey"));
        BigDecimal amount = coins(asked.getLong("amount")), fee = coins(asked.optLong("fee", 0));
        if (Chains.balance(ledgers, chain, from, null).compareTo(amount.add(fee)) < 0) return Server.Response.json(new JSONObject().put("error", "Insufficient funds"));
        JSONObject transfer = new JSONObject().put("chain", chain).put("from", from).put("to", asked.optString("toAddress", asked.optString("to")))
                .put("amount", amount.toPlainString()).put("fee", fee.toPlainString());
        String hex = Utils.HEX.encode(transfer.toString().getBytes(StandardCharsets.UTF_8));
        return Server.Response.json(new JSONObject().put(chain.equals("dgb") ? "txraw" : "hex", hex));
    }

    static JSONObject broadcast(JSONObject ledgers, String hex) throws Exception {
        byte[] bytes = Utils.HEX.decode(hex.toLowerCase());
        JSONObject transfer = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        String chain = transfer.getString("chain");
        BigDecimal cost = new BigDecimal(transfer.getString("amount")).add(new BigDecimal(transfer.getString("fee")));
        if (Chains.balance(ledgers, chain, transfer.getString("from"), null).compareTo(cost) < 0) return new JSONObject().put("error", "Insufficient funds");
        String txid = Sha256Hash.of(bytes).toString();
        if (output(ledgers.getJSONObject(chain), txid, 0) != null) return new JSONObject().put("error", "Transaction already in the ledger");
        ledgers.getJSONObject(chain).getJSONArray("txs").put(transfer.put("txid", txid).put("time", Instant.now().toString()));
        return new JSONObject().put("txid", txid);
    }

    // the address of a private key (WIF, or hex for a compressed key) on BCH, LTC or DGB
    static String address(String chain, String privateKey) {
        ECKey key;
        try {
            byte[] wif = Base58.decodeChecked(privateKey);
            key = ECKey.fromPrivate(java.util.Arrays.copyOfRange(wif, 1, 33), wif.length == 34);
        } catch (Exception notWif) {
            key = ECKey.fromPrivate(Utils.HEX.decode(privateKey.replaceFirst("^0x", "")), true);
        }
        byte[] hash = key.getPubKeyHash();
        if (chain.equals("bch")) return CashAddr.encode("bitcoincash", hash);
        if (chain.equals("ltc")) return Base58.encodeChecked(0x30, hash);
        return Bech32.encode("dgb", Neo.concat(new byte[]{0}, Cardano.bits(hash))); // witness version 0, then the hash in 5-bit groups
    }

    // the ledger's transfer that is output n of a transaction
    static JSONObject output(JSONObject ledger, String txid, int n) throws Exception {
        JSONArray txs = ledger.getJSONArray("txs");
        for (int i = 0; i < txs.length(); i++) {
            JSONObject tx = txs.getJSONObject(i);
            if (tx.getString("txid").equals(txid) && tx.optInt("n", 0) == n) return tx;
        }
        return null;
    }

    static BigDecimal coins(long satoshis) {
        return new BigDecimal(satoshis).divide(Chains.SATOSHI).stripTrailingZeros();
    }
}
