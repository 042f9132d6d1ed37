package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The news feed (mobile.newsfeed.example): the feed (/v1/news) and a search or a coin's posts
 * (/v1/news/{query}), from the state's "news" rows; a market row is filled from "coins".
 */
class News {

    static void routes(Server server) {
        JSONObject state = server.state;

        server.route("GET", "/v1/news", request -> Server.Response.json(rows(state, null)));

        // rows whose text, second text or symbol holds the query, any case
        server.route("GET", "/v1/news/([^/]+)", request -> Server.Response.json(rows(state, URLDecoder.decode(request.match.group(1), StandardCharsets.UTF_8).toLowerCase())));
    }

    static JSONArray rows(JSONObject state, String query) throws Exception {
        JSONArray news = state.getJSONArray("news"), rows = new JSONArray();
        for (int i = 0; i < news.length(); i++) {
            JSONObject row = new JSONObject(news.getJSONObject(i).toString());
            JSONObject coin = row.has("ids") ? Wallets.coin(state, row.getString("ids")) : null;
            if (coin != null) {
                BigDecimal price = new BigDecimal(coin.getString("price"));
                row.put("id", coin.getString("ids")).put("symbol", coin.getString("symbol")).put("name", coin.getString("name"))
                        .put("price", coin.getString("price")).put("percent_change_24h", coin.getString("change_24h"))
                        .put("market_cap", price.multiply(new BigDecimal(coin.getString("circulating_supply"))).toPlainString())
                        .put("volume_24h", coin.getString("total_volume")).put("favorites", 0);
            }
            String text = (row.optString("text") + " " + row.optString("text_ii") + " " + row.optString("symbol")).toLowerCase();
            if (query == null || text.contains(query)) rows.put(row);
        }
        return rows;
    }
}
