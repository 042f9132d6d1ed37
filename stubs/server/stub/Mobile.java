package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's mobile backend: its configuration (/v1, with the asking address's free HEX claims),
 * the free HEX claim (/hex/i) and the market list (/market).
 */
class Mobile {

    static void routes(Server server) {
        JSONObject state = server.state;

        // the configuration for the asking system; the update list is the one kept for that os
        server.route("GET", "/v1", request -> {
            String os = request.query.get("os");
            JSONObject config = new JSONObject(state.getJSONObject("config").toString());
            config.put("updates", new JSONObject().put("array", state.getJSONObject("updates").optJSONArray(String.valueOf(os))));
            // the free HEX claims the asking ETH address has made
            JSONObject claims = state.optJSONObject("hex_claims");
            String address = String.valueOf(request.query.get("address")).toLowerCase();
            config.getJSONObject("hex").put("array", claims != null && claims.has(address) ? claims.getJSONArray(address) : new JSONArray());
            return Server.Response.json(config);
        });

        // {address, os}: a free HEX claim, kept under the address (state "hex_claims"); one an
        // address, while the offer is live
        server.route("POST", "/hex/i", request -> {
            JSONObject claim = request.json();
            String address = claim.optString("address").toLowerCase();
            if (!address.matches("0x[0-9a-f]{40}")) return Server.Response.json(new JSONObject().put("error", "An Ethereum address is needed to claim HEX."));
            if (!state.getJSONObject("config").getJSONObject("hex").getBoolean("live")) return Server.Response.json(new JSONObject().put("error", "The free HEX offer has ended."));
            if (!state.has("hex_claims")) state.put("hex_claims", new JSONObject());
            if (state.getJSONObject("hex_claims").has(address)) return Server.Response.json(new JSONObject().put("error", "HEX was already claimed for this address."));
            state.getJSONObject("hex_claims").put(address, new JSONArray().put(claim.put("address", address).put("time", java.time.Instant.now().toString())));
            return Server.Response.json(new JSONObject().put("success", true));
        });

        // every coin with its price; cap = price × circulating supply, ranked by cap
        server.route("GET", "/market", request -> {
            JSONArray coins = state.getJSONArray("coins");
            List<JSONObject> market = new ArrayList<>();
            for (int i = 0; i < coins.length(); i++) {
                JSONObject coin = coins.getJSONObject(i);
                BigDecimal price = new BigDecimal(coin.getString("price"));
                BigDecimal supply = new BigDecimal(coin.getString("circulating_supply"));
                market.add(new JSONObject()
                        .put("ids", coin.getString("ids"))
                        .put("symbol", coin.getString("symbol").toLowerCase())
                        .put("name", coin.getString("name"))
                        .put("current_price", price.toPlainString())
                        .put("market_cap", price.multiply(supply).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString())
                        .put("total_volume", coin.getString("total_volume"))
                        .put("market_cap_change_percentage_24h", coin.getString("change_24h"))
                        .put("circulating_supply", supply.toPlainString())
                        .put("total_supply", coin.getString("total_supply"))
                        .put("last_updated", coin.getString("last_updated")));
            }
            market.sort((a, b) -> new BigDecimal(b.optString("market_cap")).compareTo(new BigDecimal(a.optString("market_cap"))));
            JSONArray ranked = new JSONArray();
            for (int i = 0; i < market.size(); i++) ranked.put(market.get(i).put("market_cap_rank", String.valueOf(i + 1)));
            return Server.Response.json(new JSONObject().put("market", ranked));
        });
    }
}
