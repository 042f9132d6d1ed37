package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The wallet home's backend calls: which coins the app may offer (/wallets, state "wallets"),
 * the uploaded wallet lists (/wallets/i, kept in state "wallets_uploaded"), a coin's price by its
 * ids (/v1/market/asset, /v1/market/price, from state "coins"), the token list (/tokens, state
 * "tokens", served by Totle's route of the same path) with a contract's ids (/v1/token/contract), tokens put up for review (/tokens/i), and
 * the ETH token holdings of an address as ethplorer answers them (/getAddressInfo, from the ETH
 * ledger of state "evm").
 */
class Wallets {

    static void routes(Server server) {
        JSONObject state = server.state;

        server.route("GET", "/wallets", request -> Server.Response.json(new JSONObject().put("wallets", state.getJSONArray("wallets"))));

        // {address, wallets (the rows as JSON text), os}: the list kept under the address
        server.route("POST", "/wallets/i", request -> {
            JSONObject upload = request.json();
            JSONArray rows = new JSONArray(upload.getString("wallets"));
            if (!state.has("wallets_uploaded")) state.put("wallets_uploaded", new JSONObject());
            state.getJSONObject("wallets_uploaded").put(upload.getString("address"), new JSONObject().put("os", upload.optString("os")).put("wallets", rows));
            return Server.Response.json(new JSONObject().put("success", rows.length()));
        });

        // {contract, name, symbol, decimals, token}: a token put up for review, kept in state
        // "tokens_submitted"; refused when listed or already put up
        server.route("POST", "/tokens/i", request -> {
            JSONObject token = request.json();
            String contract = token.getString("contract").toLowerCase();
            if (!state.has("tokens_submitted")) state.put("tokens_submitted", new JSONArray());
            JSONArray submitted = state.getJSONArray("tokens_submitted");
            boolean known = token(state, contract) != null;
            for (int i = 0; i < submitted.length(); i++) known |= submitted.getJSONObject(i).getString("contract").equals(contract);
            if (known) return Server.Response.json(new JSONObject().put("error", "This token is already listed or under review."));
            submitted.put(token.put("contract", contract));
            return Server.Response.json(new JSONObject().put("success", true));
        });

        server.route("GET", "/v1/market/asset/([^/]+)", request -> {
            JSONObject coin = coin(state, request.match.group(1));
            if (coin == null) return Server.Response.error(404, "unknown asset " + request.match.group(1));
            BigDecimal price = new BigDecimal(coin.getString("price"));
            BigDecimal percent = new BigDecimal(coin.getString("change_24h"));
            return Server.Response.json(new JSONObject().put("ids", coin.getString("ids")).put("symbol", coin.getString("symbol").toLowerCase())
                    .put("current_price", price.toPlainString())
                    .put("price_change_percentage_24h", percent.toPlainString())
                    // both spellings the app reads for the day's change: the percentage
                    .put("price_change_24h", percent.toPlainString()));
        });

        server.route("GET", "/v1/market/price/([^/]+)", request -> {
            JSONObject coin = coin(state, request.match.group(1));
            if (coin == null) return Server.Response.error(404, "unknown asset " + request.match.group(1));
            return new Server.Response(200, "text/plain", coin.getString("price").getBytes());
        });

        server.route("GET", "/v1/token/contract/([^/]+)", request -> {
            JSONObject token = token(state, request.match.group(1));
            return Server.Response.json(token == null ? new JSONObject() : new JSONObject().put("ids", token.getString("ids")));
        });

        // ethplorer: every token of the ETH ledger the address holds, with its details
        server.route("GET", "/getAddressInfo/([^/]+)", request -> {
            String address = request.match.group(1).toLowerCase();
            JSONObject eth = Evm.chain(state, "eth-node.example");
            JSONObject contracts = eth.getJSONObject("tokens");
            JSONArray held = new JSONArray();
            for (String contract : contracts.keySet()) {
                JSONObject ledger = contracts.getJSONObject(contract);
                BigInteger balance = Evm.amount(ledger, "balances", address);
                if (balance.signum() == 0) continue;
                JSONObject listed = token(state, contract);
                held.put(new JSONObject().put("balance", balance.toString()).put("tokenInfo", new JSONObject()
                        .put("address", contract).put("symbol", ledger.getString("symbol"))
                        .put("name", listed == null ? ledger.getString("symbol") : listed.getString("name"))
                        .put("decimals", String.valueOf(ledger.getInt("decimals")))
                        .put("price", price(state, listed))));
            }
            return Server.Response.json(new JSONObject().put("address", address)
                    .put("ETH", new JSONObject().put("balance", new BigDecimal(Evm.amount(eth, "balances", address)).movePointLeft(18).toPlainString()))
                    .put("tokens", held));
        });
    }

    // a token's price as ethplorer gives it: {rate} when the market knows its ids, else false
    static Object price(JSONObject state, JSONObject token) throws Exception {
        JSONObject coin = token == null ? null : coin(state, token.getString("ids"));
        return coin == null ? Boolean.FALSE : new JSONObject().put("rate", coin.getString("price"));
    }

    static JSONObject coin(JSONObject state, String ids) throws Exception {
        JSONArray coins = state.getJSONArray("coins");
        for (int i = 0; i < coins.length(); i++) if (coins.getJSONObject(i).getString("ids").equalsIgnoreCase(ids)) return coins.getJSONObject(i);
        return null;
    }

    static JSONObject token(JSONObject state, String contract) throws Exception {
        JSONArray tokens = state.getJSONArray("tokens");
        for (int i = 0; i < tokens.length(); i++) if (tokens.getJSONObject(i).getString("contract").equalsIgnoreCase(contract)) return tokens.getJSONObject(i);
        return null;
    }
}
