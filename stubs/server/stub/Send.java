package stub;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Utils;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.Instant;

/**
 * The send side of the chain nodes and wallet backends (state "ledgers", as Chains.java reads
 * it): broadcasts, and the builds and signs some backends do for the app. A broadcast Bitcoin
 * transaction is parsed and each input's signature checked (bitcoinj) against the ledger
 * output it spends; each output becomes a transfer (the change one to the sender itself), the
 * first carrying the fee, and the answer is the transaction's id.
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
                if (output == null || Chains.spent(btc, output.getString("txid"))) return Server.Response.json(new JSONObject().put("error", "Missing inputs"));
                Script lock = ScriptBuilder.createOutputScript(Address.fromString(BITCOIN, output.getString("to")));
                input.getScriptSig().correctlySpends(tx, i, null, null, lock, Script.ALL_VERIFY_FLAGS);
                from = output.getString("to");
                in = in.add(new BigDecimal(output.getString("amount")));
                spends.put(output.getString("txid"));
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
