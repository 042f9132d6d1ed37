package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The user backend's health plan for a signed-in user (see Users), kept in the user's "health":
 * the card setups it asks Stripe for, the subscription and the application with its benefit
 * cards. The plan's packages (their cards) and the publishable key are in state key "health".
 * Stripe's side of a setup is not rebuilt: a setup intent stays unconfirmed ("status"
 * requires_payment_method) unless a test marks it succeeded with the payment method it saved
 * ({"id", "card": {"brand", "last4"}}), and subscribing takes only such a payment method.
 * (The application and subscription are read back through Users' GET routes.)
 */
class Health {

    static void routes(Server server) {
        JSONObject state = server.state;

        // a setup intent for the card the user is about to enter, and the key to confirm it with
        server.route("GET", "/user/service/stripe/createSetupIntent", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.error(401, "no session");
            String id = "seti_" + UUID.randomUUID().toString().replace("-", "");
            JSONObject intent = new JSONObject().put("id", id).put("clientSecret", id + "_secret_" + UUID.randomUUID().toString().replace("-", ""))
                    .put("status", "requires_payment_method");
            health(user).append("setupIntents", intent);
            return Server.Response.json(new JSONObject().put("clientSecret", intent.getString("clientSecret"))
                    .put("publishableKey", state.getJSONObject("health").getString("publishableKey")));
        });

        // subscribing with the payment method a succeeded setup saved; subscribing again changes the card
        server.route("POST", "/user/service/health/subscribe", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.error(401, "no session");
            JSONObject health = health(user), method = null;
            String paymentId = request.json().optString("paymentId");
            JSONArray intents = health.optJSONArray("setupIntents");
            for (int i = 0; intents != null && i < intents.length(); i++) {
                JSONObject saved = intents.getJSONObject(i).optJSONObject("paymentMethod");
                if ("succeeded".equals(intents.getJSONObject(i).getString("status")) && saved != null && saved.getString("id").equals(paymentId)) method = saved;
            }
            if (method == null) return Server.Response.json(new JSONObject().put("error", "no such payment method"));
            JSONObject subscription = health.optJSONObject("subscription");
            if (subscription == null) {
                subscription = new JSONObject().put("subscription", new JSONObject().put("id", "sub_" + UUID.randomUUID().toString().replace("-", ""))
                        .put("status", "active").put("created", System.currentTimeMillis() / 1000));
                health.put("subscription", subscription);
                user.getJSONObject("services").put("health", "ACTIVE");
            }
            subscription.put("paymentMethod", paymentId).put("card", method.getJSONObject("card"));
            return Server.Response.json(subscription);
        });

        // the application filed, or filed again: kept with its package's benefit cards in the member's name
        server.route("POST", "/user/service/health/application", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.error(401, "no session");
            JSONObject health = health(user), application = request.json();
            if (!health.has("subscription")) return Server.Response.json(new JSONObject().put("error", "no subscription"));
            JSONObject plan = state.getJSONObject("health").getJSONObject("packages").optJSONObject(application.optString("package"));
            if (plan == null) return Server.Response.json(new JSONObject().put("error", "no such package"));
            if (!health.has("memberId")) {
                int next = state.getJSONObject("health").getInt("nextMemberId");
                state.getJSONObject("health").put("nextMemberId", next + 1);
                health.put("memberId", "JNT" + next);
            }
            JSONArray cards = new JSONArray();
            for (int i = 0; i < plan.getJSONArray("cards").length(); i++) {
                cards.put(new JSONObject(plan.getJSONArray("cards").getJSONObject(i).toString()).put("cardholderId", health.getString("memberId")));
            }
            health.put("application", application.put("memberId", health.getString("memberId")).put("cards", cards));
            return Server.Response.json(application);
        });
    }

    /** The user's health plan record, made on first use. */
    static JSONObject health(JSONObject user) throws Exception {
        if (!user.has("health")) user.put("health", new JSONObject());
        return user.getJSONObject("health");
    }
}
