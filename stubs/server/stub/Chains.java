package stub;

import org.bitcoinj.core.Base58;
import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The other chains' nodes and explorers (BTC, BCH, LTC, DGB, XRP, XLM, NEO/GAS) as plain ledgers,
 * state "ledgers": each chain a list of transfers {txid, from, to, amount (whole coins), time,
 * asset (NEO/GAS only)}. A balance is what reached an address less what left it.
 */
class Chains {

    static final BigDecimal SATOSHI = new BigDecimal("100000000");

    static void routes(Server server) throws Exception {
        JSONObject ledgers = server.state.getJSONObject("ledgers");

        // blockchain.info: the outputs paid to an address that no later transfer spends
        server.route("GET", "/unspent", request -> {
            String address = request.query.get("active");
            JSONArray outputs = new JSONArray();
            for (JSONObject tx : transfers(ledgers, "btc", address)) {
                if (!tx.getString("to").equals(address) || spent(ledgers.getJSONObject("btc"), tx)) continue;
                outputs.put(new JSONObject().put("tx_hash", Numeric.toHexStringNoPrefix(org.bitcoinj.core.Sha256Hash.wrap(tx.getString("txid")).getReversedBytes()))
                        .put("tx_hash_big_endian", tx.getString("txid")).put("tx_output_n", tx.optInt("n", 0))
                        .put("value", new BigDecimal(tx.getString("amount")).multiply(SATOSHI).longValueExact())
                        .put("script", "76a914" + Numeric.toHexStringNoPrefix(java.util.Arrays.copyOfRange(Base58.decodeChecked(address), 1, 21)) + "88ac")
                        .put("confirmations", 6));
            }
            return Server.Response.json(new JSONObject().put("unspent_outputs", outputs));
        });

        // BTC explorer: an address's transfers, newest first, ten a page (pageNum from 0)
        server.route("GET", "/btc/v1/txs/", request -> Server.Response.json(Explorers.insight(transfers(ledgers, "btc", request.query.get("address")),
                Integer.parseInt(request.query.getOrDefault("pageNum", "0")), address -> address)));

        // BCH REST: an address's details
        server.route("GET", "/v2/address/details/([^/]+)", request -> {
            String address = URLDecoder.decode(request.match.group(1), StandardCharsets.UTF_8);
            BigDecimal balance = balance(ledgers, "bch", address, null);
            return Server.Response.json(new JSONObject().put("cashAddress", address).put("balance", balance.toPlainString())
                    .put("balanceSat", balance.multiply(SATOSHI).longValueExact()));
        });

        // token-service: LTC balance, or NEO's assets as unspent outputs
        server.route("GET", "/balance/(LTC|NEO)/([^/]+)", request -> {
            String address = request.match.group(2);
            if (request.match.group(1).equals("LTC")) {
                return Server.Response.json(new JSONObject().put("address", address).put("balance", balance(ledgers, "ltc", address, null).toPlainString()));
            }
            JSONObject assets = new JSONObject();
            for (String asset : new String[]{"NEO", "GAS"}) {
                JSONArray unspent = new JSONArray();
                for (JSONObject tx : transfers(ledgers, "neo", address)) {
                    if (tx.getString("asset").equals(asset) && tx.getString("to").equals(address) && !spent(ledgers.getJSONObject("neo"), tx)) {
                        unspent.put(new JSONObject().put("txid", tx.getString("txid")).put("value", tx.getString("amount")));
                    }
                }
                if (unspent.length() > 0) assets.put(asset, new JSONObject().put("balance", balance(ledgers, "neo", address, asset).toPlainString()).put("unspent", unspent));
            }
            return Server.Response.json(new JSONObject().put("address", address).put("assets", assets));
        });

        // neoscan: GAS not yet claimed, kept per address
        server.route("GET", "/api/main_net/v1/get_claimable/([^/]+)", request -> {
            String address = request.match.group(1);
            String unclaimed = ledgers.getJSONObject("neo").getJSONObject("unclaimed").optString(address, "0");
            return Server.Response.json(new JSONObject().put("address", address).put("unclaimed", new BigDecimal(unclaimed)));
        });

        // ripple node: a balance by form field address
        server.route("POST", "/getBalance", request -> {
            String address = request.json().getString("address");
            return Server.Response.json(new JSONObject().put("address", address).put("balance", balance(ledgers, "xrp", address, null).toPlainString()));
        });

        // stellar node (publicKey), Cardano server (walletId) and digibyte node (address, answered in satoshis)
        server.route("POST", "/balance", request -> {
            JSONObject asked = request.json();
            if (asked.has("publicKey")) {
                return Server.Response.json(new JSONObject().put("balance", balance(ledgers, "xlm", asked.getString("publicKey"), null).toPlainString()));
            }
            if (asked.has("walletId")) return Cardano.balance(ledgers, asked.getString("walletId"));
            if (asked.has("address")) {
                BigDecimal coins = balance(ledgers, "dgb", asked.getString("address"), null);
                return Server.Response.json(new JSONObject().put("address", asked.getString("address")).put("satoshis", coins.multiply(SATOSHI).toBigInteger().toString()));
            }
            return Server.Response.error(400, "no account asked");
        });
    }

    // the transfers from or to an address, oldest first
    static java.util.List<JSONObject> transfers(JSONObject ledgers, String chain, String address) throws Exception {
        JSONArray txs = ledgers.getJSONObject(chain).getJSONArray("txs");
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < txs.length(); i++) {
            JSONObject tx = txs.getJSONObject(i);
            if (tx.getString("from").equals(address) || tx.getString("to").equals(address)) found.add(tx);
        }
        return found;
    }

    // received less sent; asset null for every transfer of the chain
    static BigDecimal balance(JSONObject ledgers, String chain, String address, String asset) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject tx : transfers(ledgers, chain, address)) {
            if (asset != null && !asset.equals(tx.optString("asset"))) continue;
            BigDecimal amount = new BigDecimal(tx.getString("amount"));
            if (tx.getString("to").equals(address)) total = total.add(amount);
            if (tx.getString("from").equals(address)) total = total.subtract(amount).subtract(new BigDecimal(tx.optString("fee", "0")));
        }
        return total;
    }

    // whether a later transfer names this output (its txid:n) among those it spends
    static boolean spent(JSONObject ledger, JSONObject output) throws Exception {
        JSONArray txs = ledger.getJSONArray("txs");
        for (int i = 0; i < txs.length(); i++) {
            JSONArray spends = txs.getJSONObject(i).optJSONArray("spends");
            if (spends != null && spends.toString().contains("\"" + outpoint(output) + "\"")) return true;
        }
        return false;
    }

    static String outpoint(JSONObject output) throws Exception {
        return output.getString("txid") + ":" + output.optInt("n", 0);
    }
}
