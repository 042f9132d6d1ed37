package stub;

import com.alrozo.slpwallet.CashAddr;

import org.bitcoinj.core.Base58;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * The chains' explorers as the coin screen asks them, each answer worked out from the ledgers of
 * the state ("ledgers" of Chains, "evm" of Evm): insight pages for BTC, BCH and DGB, blockcypher
 * for LTC, neoscan for NEO/GAS, data.ripple.com for XRP, horizon for XLM, ethplorer for ETH and
 * its tokens, bscscan (and etherscan's receipt status) for BSC, and GoChain's explorer.
 */
class Explorers {

    static final int PAGE = 10;
    static final BigDecimal WEI = new BigDecimal("1000000000000000000");
    // neoscan names an asset by its id
    static final Map<String, String> NEO_ASSETS = Map.of("NEO", "c56f33fc6ecfcd0c225c4ab356fee59390af8560be0e930faebe74a6daff7c9b", "GAS", "602c79718b16e442de58778e148d0b1084e3b2dffd5de6b7b16cee7969282de7");

    static void routes(Server server) throws Exception {
        JSONObject ledgers = server.state.getJSONObject("ledgers"), evm = server.state.getJSONObject("evm");

        // BCH REST: insight pages from 0, the addresses in legacy form
        server.route("GET", "/v2/address/transactions/([^/]+)", request -> Server.Response.json(insight(
                Chains.transfers(ledgers, "bch", URLDecoder.decode(request.match.group(1), StandardCharsets.UTF_8)),
                Integer.parseInt(request.query.getOrDefault("page", "0")), Explorers::legacy)));

        // digiexplorer: the first insight page
        server.route("GET", "/api/txs", request -> Server.Response.json(insight(Chains.transfers(ledgers, "dgb", request.query.get("address")), 0, a -> a)));

        // blockcypher: an address's transactions, newest first, amounts in satoshis
        server.route("GET", "/v1/ltc/main/addrs/([^/]+)/full", request -> {
            JSONArray txs = new JSONArray();
            for (JSONObject tx : newest(Chains.transfers(ledgers, "ltc", request.match.group(1)))) {
                long satoshis = new BigDecimal(tx.getString("amount")).multiply(Chains.SATOSHI).longValueExact();
                txs.put(new JSONObject().put("hash", tx.getString("txid")).put("received", tx.getString("time"))
                        .put("fees", new BigDecimal(tx.optString("fee", "0")).multiply(Chains.SATOSHI).longValue())
                        .put("inputs", new JSONArray().put(new JSONObject().put("addresses", new JSONArray().put(tx.getString("from"))).put("output_value", satoshis)))
                        .put("outputs", new JSONArray().put(new JSONObject().put("addresses", new JSONArray().put(tx.getString("to"))).put("value", satoshis))));
            }
            return Server.Response.json(new JSONObject().put("address", request.match.group(1)).put("txs", txs));
        });

        // neoscan: the transfers of both assets, newest first, PAGE a page (pages from 1)
        server.route("GET", "/api/main_net/v1/get_address_abstracts/([^/]+)/(\\d+)", request -> {
            List<JSONObject> all = newest(Chains.transfers(ledgers, "neo", request.match.group(1)));
            int page = Math.max(1, Integer.parseInt(request.match.group(2)));
            JSONArray entries = new JSONArray();
            for (JSONObject tx : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
                entries.put(new JSONObject().put("txid", tx.getString("txid")).put("time", Instant.parse(tx.getString("time")).getEpochSecond())
                        .put("address_from", tx.getString("from")).put("address_to", tx.getString("to"))
                        .put("amount", tx.getString("amount")).put("asset", NEO_ASSETS.get(tx.getString("asset"))));
            }
            return Server.Response.json(new JSONObject().put("entries", entries).put("page_number", page).put("total_pages", Math.max(1, (all.size() + PAGE - 1) / PAGE)));
        });

        // data.ripple.com: an account's payments, oldest first, amounts in drops
        server.route("GET", "/v2/accounts/([^/]+)/transactions", request -> {
            JSONArray txs = new JSONArray();
            for (JSONObject tx : Chains.transfers(ledgers, "xrp", request.match.group(1))) {
                txs.put(new JSONObject().put("hash", tx.getString("txid")).put("date", tx.getString("time"))
                        .put("tx", new JSONObject().put("TransactionType", "Payment").put("Account", tx.getString("from")).put("Destination", tx.getString("to"))
                                .put("Amount", new BigDecimal(tx.getString("amount")).movePointRight(6).toBigIntegerExact().toString())));
            }
            return Server.Response.json(new JSONObject().put("result", "success").put("count", txs.length()).put("transactions", txs));
        });

        // horizon: an account's payments, newest first
        server.route("GET", "/accounts/([^/]+)/payments", request -> {
            JSONArray records = new JSONArray();
            for (JSONObject tx : newest(Chains.transfers(ledgers, "xlm", request.match.group(1)))) {
                records.put(new JSONObject().put("type", "payment").put("transaction_hash", tx.getString("txid")).put("created_at", tx.getString("time"))
                        .put("asset_type", "native").put("from", tx.getString("from")).put("to", tx.getString("to")).put("amount", tx.getString("amount")));
            }
            return Server.Response.json(new JSONObject().put("_embedded", new JSONObject().put("records", records)));
        });

        // ethplorer: ETH (in ether, contract "ETH") and token (in units) transfers, newest first
        server.route("GET", "/service/service.php", request -> {
            JSONArray transfers = new JSONArray();
            for (JSONObject tx : evm(evm, "eth", request.query.get("data"))) {
                boolean isEth = tx.getString("token").isEmpty();
                transfers.put(new JSONObject().put("transactionHash", tx.getString("hash")).put("timestamp", Long.parseLong(tx.getString("timeStamp")))
                        .put("from", tx.getString("from")).put("to", tx.getString("to")).put("contract", isEth ? "ETH" : tx.getString("token")).put("isEth", isEth)
                        .put("value", isEth ? new BigDecimal(tx.getString("value")).divide(WEI).toPlainString() : tx.getString("value")));
            }
            return Server.Response.json(new JSONObject().put("transfers", transfers));
        });

        // bscscan: an address's transactions (txlist, a token transfer to its contract) or token
        // transfers (tokentx), oldest first; etherscan: a transaction's receipt status ("1" once known)
        server.route("GET", "/api", request -> {
            String chain = request.host.contains("bscscan") ? "bsc" : "eth";
            if (request.query.get("module").equals("transaction")) {
                boolean known = evm.getJSONObject(chain).getJSONArray("txs").toString().contains("\"" + request.query.get("txhash") + "\"");
                return Server.Response.json(new JSONObject().put("status", "1").put("result", new JSONObject().put("status", known ? "1" : "")));
            }
            boolean tokens = request.query.get("action").equals("tokentx");
            List<JSONObject> found = evm(evm, chain, request.query.get("address"));
            Collections.reverse(found);
            JSONArray result = new JSONArray();
            for (JSONObject tx : found) {
                String token = tx.getString("token");
                if (tokens && token.isEmpty()) continue;
                result.put(new JSONObject().put("hash", tx.getString("hash")).put("timeStamp", tx.getString("timeStamp")).put("from", tx.getString("from"))
                        .put("to", tokens || token.isEmpty() ? tx.getString("to") : token).put("value", tokens || token.isEmpty() ? tx.getString("value") : "0")
                        .put("input", tx.getString("input")).put("contractAddress", token));
            }
            return Server.Response.json(new JSONObject().put("status", result.length() > 0 ? "1" : "0").put("message", "OK").put("result", result));
        });

        // GoChain explorer: an address's transactions, newest first, from skip, limit of them
        server.route("GET", "/api/address/([^/]+)/transactions", request -> {
            List<JSONObject> all = evm(evm, "go", request.match.group(1));
            int skip = Integer.parseInt(request.query.getOrDefault("skip", "0")), limit = Integer.parseInt(request.query.getOrDefault("limit", "25"));
            JSONArray txs = new JSONArray();
            for (JSONObject tx : all.subList(Math.min(all.size(), skip), Math.min(all.size(), skip + limit))) {
                txs.put(new JSONObject().put("tx_hash", tx.getString("hash")).put("from", tx.getString("from")).put("to", tx.getString("to"))
                        .put("value", tx.getString("value")).put("created_at", Instant.ofEpochSecond(Long.parseLong(tx.getString("timeStamp"))).toString()));
            }
            return Server.Response.json(new JSONObject().put("transactions", txs));
        });
    }

    /** An insight page: the transfers newest first, PAGE a page, as {pagesTotal, txs}; addresses shown through the given form. */
    static JSONObject insight(List<JSONObject> transfers, int page, UnaryOperator<String> form) throws Exception {
        List<JSONObject> txs = newest(transfers);
        JSONArray shown = new JSONArray();
        for (JSONObject tx : txs.subList(Math.min(txs.size(), page * PAGE), Math.min(txs.size(), page * PAGE + PAGE))) {
            String seconds = String.valueOf(Instant.parse(tx.getString("time")).getEpochSecond());
            shown.put(new JSONObject().put("txid", tx.getString("txid")).put("blocktime", seconds).put("time", seconds)
                    .put("fees", tx.optString("fee", "0"))
                    .put("vin", new JSONArray().put(new JSONObject().put("addr", form.apply(tx.getString("from"))).put("value", tx.getString("amount"))))
                    .put("vout", new JSONArray().put(new JSONObject().put("value", tx.getString("amount"))
                            .put("scriptPubKey", new JSONObject().put("addresses", new JSONArray().put(form.apply(tx.getString("to"))))))));
        }
        return new JSONObject().put("pagesTotal", (txs.size() + PAGE - 1) / PAGE).put("txs", shown);
    }

    static List<JSONObject> newest(List<JSONObject> transfers) {
        List<JSONObject> txs = new ArrayList<>(transfers);
        Collections.reverse(txs);
        return txs;
    }

    // an EVM chain's transactions from or to an address, newest first
    static List<JSONObject> evm(JSONObject evm, String chain, String address) throws Exception {
        JSONArray txs = evm.getJSONObject(chain).getJSONArray("txs");
        List<JSONObject> found = new ArrayList<>();
        for (int i = txs.length() - 1; i >= 0; i--) {
            JSONObject tx = txs.getJSONObject(i);
            if (tx.getString("from").equalsIgnoreCase(address) || tx.getString("to").equalsIgnoreCase(address)) found.add(tx);
        }
        return found;
    }

    // a CashAddr (bitcoincash:q…, a key hash) in legacy base58 form
    static String legacy(String cashAddress) {
        return Base58.encodeChecked(0, CashAddr.decode("bitcoincash", cashAddress));
    }
}
