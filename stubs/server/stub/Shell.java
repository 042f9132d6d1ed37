package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

/**
 * What the app's start and shell call beside the configuration: the banner images the /v1
 * banners name, the push settings of a Pay session (/notifications/settings) and the game's
 * quote for credits (/quote), kept in states "notifications" and "game".
 */
class Shell {

    static void routes(Server server) {
        JSONObject state = server.state;

        // the image of the banner whose url names this path: four bands in its gradient colours
        server.route("GET", "/banners/[^/]+\\.png", request -> {
            JSONArray banners = state.getJSONObject("config").getJSONObject("banners").getJSONArray("array");
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                if (!banner.optString("url").endsWith(request.path) || !banner.has("gradient")) continue;
                BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) {
                    int rgb = Integer.parseInt(banner.getJSONObject("gradient").getString("color" + (x / 16 + 1)).substring(1), 16);
                    for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return new Server.Response(200, "image/png", png.toByteArray());
            }
            return Server.Response.error(404, "no banner " + request.path);
        });

        // the push token of the Pay session named by the token-session header
        server.route("POST", "/notifications/settings", request -> {
            String session = request.header("token-session");
            if (Pay.session(state.getJSONObject("pay"), request) == null) return Server.Response.error(401, "no session");
            JSONObject settings = state.getJSONObject("notifications").getJSONObject("settings");
            JSONObject kept = settings.optJSONObject(session) == null ? new JSONObject() : settings.getJSONObject(session);
            JSONObject body = request.json();
            for (String key : body.keySet()) kept.put(key, body.get(key));
            settings.put(session, kept);
            return Server.Response.json(new JSONObject(kept.toString()).put("success", true));
        });

        // a quote for a player's credits paid from an address: kept with the player's passphrase
        // and a key made from the quote, which the game checks when the player comes back
        server.route("POST", "/quote", request -> {
            JSONObject body = request.json();
            JSONObject game = state.getJSONObject("game");
            JSONObject player = game.getJSONObject("players").optJSONObject(body.optString("username"));
            if (player == null) return Server.Response.error(404, "no player " + body.optString("username"));
            if (!body.optString("address").matches("0x[0-9a-fA-F]{40}")) return Server.Response.error(400, "no address");
            if (new BigInteger(body.getString("credits")).signum() <= 0) return Server.Response.error(400, "no credits");
            JSONArray quotes = game.getJSONArray("quotes");
            JSONObject quote = new JSONObject()
                    .put("username", body.getString("username"))
                    .put("address", body.getString("address").toLowerCase())
                    .put("credits", body.getString("credits"))
                    .put("passphrase", player.getString("passphrase"));
            byte[] key = MessageDigest.getInstance("SHA-256").digest((quotes.length() + ":" + quote).getBytes(StandardCharsets.UTF_8));
            quote.put("keys", String.format("%064x", new BigInteger(1, key)));
            quotes.put(quote);
            return Server.Response.json(quote);
        });
    }
}
