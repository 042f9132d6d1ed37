package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * The user backend: accounts (state key "users"), sign-in issuing sessions, the signed-in user,
 * the state of each service the account has (celsius, sendwyre, health) and the sendwyre
 * account's details. Every later call names its session in the X-User-Token (or token-session)
 * header; an unknown session is refused.
 */
class Users {

    static void routes(Server server) {
        JSONObject state = server.state;

        // sign-in: the password must match the account's; a new session is issued and kept
        server.route("POST", "/auth", request -> {
            JSONObject user = byPassword(state, request.json());
            if (user == null) return Server.Response.json(new JSONObject().put("error", "email or password is wrong"));
            return Server.Response.json(session(user, newSession(user)));
        });

        // the signed-in user; a session no longer known asks the app to sign in again
        server.route("GET", "/user", request -> {
            JSONObject user = user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            if (request.host.equals("api.mobile.appserver.example")) return Server.Response.json(Kyc.account(user)); // the mobile backend's account
            return Server.Response.json(session(user, token(request)));
        });

        // a service's state for this user
        server.route("GET", "/user/service/(celsius|sendwyre)/status", request -> {
            JSONObject user = user(state, request);
            if (user == null) return Server.Response.error(401, "no session");
            String status = user.getJSONObject("services").optString(request.match.group(1), null);
            if (status == null) return Server.Response.json(new JSONObject().put("error", "no such service"));
            return Server.Response.json(new JSONObject().put("status", status));
        });

        // the sendwyre account: its deposit addresses and the like
        server.route("GET", "/user/service/sendwyre/details", request -> {
            JSONObject user = user(state, request);
            if (user == null) return Server.Response.error(401, "no session");
            JSONObject sendwyre = user.optJSONObject("sendwyre");
            if (sendwyre == null) return Server.Response.json(new JSONObject().put("error", "no sendwyre account"));
            return Server.Response.json(sendwyre.getJSONObject("details"));
        });

        // the health plan's application and subscription, as the user filed them
        server.route("GET", "/user/service/health/(application|subscription)", request -> {
            JSONObject user = user(state, request);
            if (user == null) return Server.Response.error(401, "no session");
            JSONObject health = user.optJSONObject("health");
            if (health == null || !health.has(request.match.group(1))) return Server.Response.json(new JSONObject().put("error", "no " + request.match.group(1)));
            return Server.Response.json(health.getJSONObject(request.match.group(1)));
        });
    }

    /** The session reply: its id and the account as the app reads it. */
    static JSONObject session(JSONObject user, String session) throws Exception {
        JSONArray services = new JSONArray();
        for (Iterator<String> names = user.getJSONObject("services").keys(); names.hasNext(); ) services.put(names.next());
        return new JSONObject().put("session", new JSONObject().put("id", session).put("user", new JSONObject()
                .put("email", user.getString("email"))
                .put("firstName", user.getString("firstName"))
                .put("lastName", user.getString("lastName"))
                .put("paymentMethod", user.optString("paymentMethod"))
                .put("services", services)
                .put("needKYC", user.getBoolean("needKYC"))
                .put("partners", user.getJSONObject("partners"))));
    }

    static String token(Server.Request request) {
        String token = request.header("X-User-Token");
        return token != null ? token : request.header("token-session");
    }

    /** The account whose session the request names, or null. */
    static JSONObject user(JSONObject state, Server.Request request) throws Exception {
        String token = token(request);
        if (token == null) return null;
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONArray sessions = users.getJSONObject(i).getJSONArray("sessions");
            for (int j = 0; j < sessions.length(); j++) if (sessions.getString(j).equals(token)) return users.getJSONObject(i);
        }
        return null;
    }

    /** The account of the email sent if the password sent is its own, else null. */
    static JSONObject byPassword(JSONObject state, JSONObject sent) throws Exception {
        JSONObject user = byEmail(state, sent.optString("email"));
        return user != null && user.getString("password").equals(sent.optString("password")) ? user : null;
    }

    /** A new session, kept with the user's. */
    static String newSession(JSONObject user) throws Exception {
        String session = UUID.randomUUID().toString();
        user.getJSONArray("sessions").put(session);
        return session;
    }

    static JSONObject byEmail(JSONObject state, String email) throws Exception {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email)) return users.getJSONObject(i);
        }
        return null;
    }
}
