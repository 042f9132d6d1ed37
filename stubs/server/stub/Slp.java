package stub;

import com.alrozo.slpwallet.CashAddr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The SLP REST service the SLP wallet calls (/v2/slp/...): a ledger of token amounts per SLP
 * address (its BCH is the BCH ledger's balance of the same key hash), and the tokens' details,
 * kept in state "slp" (seeded from stubs/data.json). A send moves token amounts between
 * addresses; no BCH transaction is decoded or checked.
 */
class Slp {

    static final String PREFIX = "simpleledger";

    static void routes(Server server) throws Exception {
        JSONObject slp = server.state.getJSONObject("slp");
        JSONObject tokens = slp.getJSONObject("tokens");
        JSONObject addresses = slp.getJSONObject("addresses");

        // BCH and every token an address holds (amounts in whole units)
        server.route("GET", "/v2/slp/balances/([^/]+)", request -> {
            String address = URLDecoder.decode(request.match.group(1), StandardCharsets.UTF_8);
            JSONObject account = addresses.optJSONObject(address.toLowerCase());
            JSONArray held = new JSONArray();
            JSONObject amounts = account == null ? new JSONObject() : account.getJSONObject("tokens");
            for (String tokenId : amounts.keySet()) {
                if (new BigDecimal(amounts.getString(tokenId)).signum() > 0) {
                    held.put(new JSONObject().put("tokenId", tokenId).put("amount", amounts.getString(tokenId)));
                }
            }
            return Server.Response.json(new JSONObject()
                    .put("address", address)
                    .put("bch", Chains.balance(server.state.getJSONObject("ledgers"), "bch", CashAddr.encode("bitcoincash", CashAddr.decode(PREFIX, address)), null).toPlainString())
                    .put("tokens", held));
        });

        // a token's ticker, name and decimals
        server.route("GET", "/v2/slp/tokens/([0-9a-fA-F]{64})", request -> {
            String tokenId = request.match.group(1).toLowerCase();
            JSONObject token = tokens.optJSONObject(tokenId);
            if (token == null) return Server.Response.error(404, "unknown token " + tokenId);
            return Server.Response.json(new JSONObject(token.toString()).put("tokenId", tokenId));
        });

        // {from, to, tokenId, amount}: moves the amount; the id is the SHA-256 of the request and
        // the number of transfers before it
        server.route("POST", "/v2/slp/send", request -> {
            JSONObject transfer = request.json();
            String from = transfer.getString("from").toLowerCase();
            String to = transfer.getString("to").toLowerCase();
            CashAddr.decode(PREFIX, from);
            CashAddr.decode(PREFIX, to);
            String tokenId = transfer.getString("tokenId").toLowerCase();
            JSONObject token = tokens.optJSONObject(tokenId);
            if (token == null) return Server.Response.error(400, "unknown token " + tokenId);
            BigDecimal amount = new BigDecimal(transfer.getString("amount"));
            if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > token.getInt("decimals")) {
                return Server.Response.error(400, "invalid amount " + amount.toPlainString());
            }
            JSONObject sender = addresses.optJSONObject(from);
            BigDecimal held = new BigDecimal(sender == null ? "0" : sender.getJSONObject("tokens").optString(tokenId, "0"));
            if (held.compareTo(amount) < 0) return Server.Response.error(400, "insufficient token balance");

            if (!addresses.has(to)) addresses.put(to, new JSONObject().put("tokens", new JSONObject()));
            JSONObject receiver = addresses.getJSONObject(to).getJSONObject("tokens");
            sender.getJSONObject("tokens").put(tokenId, held.subtract(amount).toPlainString());
            receiver.put(tokenId, new BigDecimal(receiver.optString(tokenId, "0")).add(amount).toPlainString());

            JSONArray transfers = slp.getJSONArray("transfers");
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((request.body + transfers.length()).getBytes(StandardCharsets.UTF_8));
            StringBuilder txid = new StringBuilder();
            for (byte b : hash) txid.append(String.format("%02x", b));
            transfers.put(new JSONObject().put("txid", txid).put("from", from).put("to", to).put("tokenId", tokenId).put("amount", amount.toPlainString()));
            return Server.Response.json(new JSONObject().put("txid", txid.toString()));
        });
    }
}
