package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The market-data API the Market tab calls (api.coingecko.com): the global market cap and a coin's
 * price history, both computed from the coins of the state ("coins", "history").
 */
class Coingecko {

    static final long DAY = 86_400_000L;

    static void routes(Server server) {
        JSONObject state = server.state;

        // the whole market's cap: Σ price × circulating supply
        server.route("GET", "/api/v3/global", request -> {
            JSONArray coins = state.getJSONArray("coins");
            BigDecimal cap = BigDecimal.ZERO;
            for (int i = 0; i < coins.length(); i++) {
                JSONObject coin = coins.getJSONObject(i);
                cap = cap.add(new BigDecimal(coin.getString("price")).multiply(new BigDecimal(coin.getString("circulating_supply"))));
            }
            JSONObject data = new JSONObject().put("total_market_cap", new JSONObject().put("usd", cap.setScale(0, RoundingMode.HALF_UP).toPlainString()))
                    .put("active_cryptocurrencies", coins.length());
            return Server.Response.json(new JSONObject().put("data", data));
        });

        // [time, price] pairs of the last `days` days (or all): the kept closes younger than the
        // range ("history": coin id → [days ago, price]), the price 24 hours ago worked out from
        // the 24h change, and the price now
        server.route("GET", "/api/v3/coins/([^/]+)/market_chart", request -> {
            JSONObject coin = Wallets.coin(state, request.match.group(1));
            if (coin == null) return Server.Response.error(404, "coin not found");
            String days = request.query.getOrDefault("days", "1");
            double range = days.equals("max") ? Double.MAX_VALUE : Double.parseDouble(days);
            long now = System.currentTimeMillis();
            BigDecimal price = new BigDecimal(coin.getString("price"));

            JSONArray prices = new JSONArray();
            JSONArray history = state.getJSONObject("history").optJSONArray(coin.getString("ids"));
            for (int i = 0; history != null && i < history.length(); i++) {
                JSONArray close = history.getJSONArray(i);
                if (close.getDouble(0) <= range) prices.put(new JSONArray().put(now - (long) (close.getDouble(0) * DAY)).put(new BigDecimal(close.getString(1))));
            }
            BigDecimal change = new BigDecimal(coin.getString("change_24h")).divide(new BigDecimal(100));
            prices.put(new JSONArray().put(now - DAY).put(price.divide(BigDecimal.ONE.add(change), 8, RoundingMode.HALF_UP)));
            prices.put(new JSONArray().put(now).put(price));
            return Server.Response.json(new JSONObject().put("prices", prices));
        });
    }
}
