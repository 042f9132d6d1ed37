package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet's node server the app calls at a fixed address (setting nodes.server, pointed here):
 * /nodes lists the state's "nodes", each with the count of transactions its chain's ledger holds.
 */
class Nodes {

    static void routes(Server server) {
        server.route("GET", "/nodes", request -> {
            JSONArray nodes = server.state.getJSONArray("nodes"), rows = new JSONArray();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                JSONArray txs = server.state.getJSONObject("ledgers").getJSONObject(node.getString("ledger")).getJSONArray("txs");
                rows.put(new JSONObject().put("symbol", node.getString("symbol")).put("name", node.getString("name")).put("transactions", txs.length()));
            }
            return Server.Response.json(new JSONObject().put("nodes", rows));
        });
    }
}
