package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * The coin exchange's public API (api.exchange.bitcoin.com): /api/2/public/symbol, its trading
 * pairs, each coin of the state's "coins" against each of the quote currencies in "exchange"
 * (a quote is not traded against the quotes before it), with the exchange's fee rates; the
 * price step is the pair's price to five significant digits.
 */
class Exchange {

    static void routes(Server server) {
        JSONObject state = server.state;

        server.route("GET", "/api/2/public/symbol", request -> {
            JSONObject exchange = state.getJSONObject("exchange");
            JSONArray coins = state.getJSONArray("coins"), quotes = exchange.getJSONArray("quotes"), pairs = new JSONArray();
            for (int q = 0; q < quotes.length(); q++) {
                String quote = quotes.getString(q);
                BigDecimal quotePrice = Wyre.price(state, quote);
                for (int i = 0; i < coins.length(); i++) {
                    String base = coins.getJSONObject(i).getString("symbol");
                    boolean quoted = false;
                    for (int k = 0; k <= q; k++) quoted |= quotes.getString(k).equals(base);
                    if (quoted) continue;
                    BigDecimal price = new BigDecimal(coins.getJSONObject(i).getString("price")).divide(quotePrice, new MathContext(5, RoundingMode.HALF_UP));
                    pairs.put(new JSONObject().put("id", base + quote).put("baseCurrency", base).put("quoteCurrency", quote)
                            .put("quantityIncrement", exchange.getString("quantityIncrement")).put("tickSize", price.ulp().toPlainString())
                            .put("takeLiquidityRate", exchange.getString("takeLiquidityRate"))
                            .put("provideLiquidityRate", exchange.getString("provideLiquidityRate")).put("feeCurrency", quote));
                }
            }
            return Server.Response.json(pairs);
        });
    }
}
