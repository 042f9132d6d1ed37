package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The mobile backend's accounts and identity checks (the users of Users, state key "users"):
 * register, sign-in by password (POST /user), the KYC profile kept in each user's "wyre" (each
 * field OPEN until it is submitted, then PENDING for review), identity document uploads, and the
 * bank account linked from the bank page's token as the user's payment method.
 */
class Kyc {

    static final String[] FIELDS = {"individualLegalName", "individualEmail", "individualCellphoneNumber", "individualResidenceAddress",
            "individualDateOfBirth", "individualSsn", "individualGovernmentId", "individualSourceOfFunds"};

    static void routes(Server server) {
        JSONObject state = server.state;

        // a new account with an empty profile and no interest partner, signed in
        server.route("POST", "/user/register", request -> {
            JSONObject sent = request.json();
            for (String name : new String[]{"email", "password", "first_name", "last_name"}) {
                if (sent.optString(name).isEmpty()) return Server.Response.json(new JSONObject().put("error", name + " is required"));
            }
            if (Users.byEmail(state, sent.getString("email")) != null) return Server.Response.json(new JSONObject().put("error", "A user with this email already exists"));
            JSONObject profile = new JSONObject().put("id", "AC_" + UUID.randomUUID().toString().substring(0, 8).toUpperCase()).put("profileFields", new JSONArray());
            for (String field : FIELDS) {
                profile.getJSONArray("profileFields").put(new JSONObject().put("fieldId", field).put("status", "OPEN").put("value", JSONObject.NULL)
                        .put("note", field.equals("individualSourceOfFunds") ? "Payment method not yet submitted" : JSONObject.NULL));
            }
            JSONObject user = new JSONObject().put("email", sent.getString("email")).put("password", sent.getString("password"))
                    .put("firstName", sent.getString("first_name")).put("lastName", sent.getString("last_name")).put("needKYC", true)
                    .put("paymentMethod", "").put("partners", new JSONObject().put("celsius", JSONObject.NULL)).put("services", new JSONObject()).put("sessions", new JSONArray())
                    .put("wyre", status(profile));
            state.getJSONArray("users").put(user);
            return Server.Response.json(signIn(user));
        });

        server.route("POST", "/user", request -> {
            JSONObject user = Users.byPassword(state, request.json());
            if (user == null) return Server.Response.json(new JSONObject().put("error", "email or password is wrong"));
            return Server.Response.json(signIn(user));
        });

        // the identity fields sent, each to PENDING
        server.route("POST", "/user/kyc", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("error", "Please sign in again."));
            JSONObject sent = request.json();
            submit(user, "individualLegalName", sent.optString("name"));
            submit(user, "individualEmail", sent.optString("email"));
            submit(user, "individualCellphoneNumber", sent.optString("phone").isEmpty() ? "" : "+" + sent.getString("phone").replaceAll("\\D", ""));
            submit(user, "individualResidenceAddress", sent.has("address") ? sent.getJSONObject("address").toString() : "");
            submit(user, "individualDateOfBirth", sent.optString("DOB"));
            submit(user, "individualSsn", sent.optString("SSN"));
            return Server.Response.json(status(user.getJSONObject("wyre")));
        });

        // one picture of a passport or a side of a licence
        server.route("POST", "/user/govId", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("error", "Please sign in again."));
            if (request.body.isEmpty() || !String.valueOf(request.header("content-type")).startsWith("image/")) {
                return Server.Response.json(new JSONObject().put("error", "No picture was received."));
            }
            JSONArray documents = user.has("govIds") ? user.getJSONArray("govIds") : new JSONArray();
            user.put("govIds", documents.put(request.body.length()));
            submit(user, "individualGovernmentId", documents.length() + " document(s)");
            return Server.Response.json(status(user.getJSONObject("wyre")));
        });

        // the bank account the bank page's token describes becomes the user's payment method
        server.route("POST", "/user/service/sendwyre/paymentMethod/?", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("error", new JSONObject().put("message", "Please sign in again.")));
            JSONObject bank = new JSONObject(request.json().optString("publicToken", "{}"));
            String account = bank.optString("accountNumber");
            if (!bank.optString("routingNumber").matches("\\d{9}") || !account.matches("\\d{4,17}")) {
                return Server.Response.json(new JSONObject().put("error", new JSONObject().put("message", "The bank account could not be linked.")));
            }
            String last4 = account.substring(account.length() - 4);
            JSONObject method = new JSONObject().put("id", "PA_" + UUID.randomUUID().toString().substring(0, 8).toUpperCase())
                    .put("name", bank.optString("accountType", "CHECKING") + " " + last4).put("last4Digits", last4).put("owner", bank.optString("name")).put("status", "PENDING");
            if (!user.has("sendwyre")) user.put("sendwyre", new JSONObject().put("paymentMethods", new JSONObject()).put("transfers", new JSONArray()));
            user.getJSONObject("sendwyre").getJSONObject("paymentMethods").put(method.getString("id"), method);
            user.put("paymentMethod", method.getString("id"));
            submit(user, "individualSourceOfFunds", method.getString("name"));
            return Server.Response.json(method);
        });
    }

    /** A new session for the user, with the account as the mobile backend gives it. */
    static JSONObject signIn(JSONObject user) throws Exception {
        return new JSONObject().put("session_id", Users.newSession(user)).put("user", account(user)).put("wyre", user.has("wyre") ? user.get("wyre") : JSONObject.NULL);
    }

    /** The signed-in account: names, email, payment methods and the KYC profile. */
    static JSONObject account(JSONObject user) throws Exception {
        JSONArray methods = new JSONArray();
        if (!user.optString("paymentMethod").isEmpty()) methods.put(user.getString("paymentMethod"));
        return new JSONObject().put("email", user.getString("email")).put("first_name", user.getString("firstName"))
                .put("last_name", user.getString("lastName")).put("payment_methods", methods)
                .put("wyre", user.has("wyre") ? user.get("wyre") : JSONObject.NULL);
    }

    // a field submitted with a value goes to review
    static void submit(JSONObject user, String fieldId, String value) throws Exception {
        if (value.isEmpty() || !user.has("wyre")) return;
        JSONArray fields = user.getJSONObject("wyre").getJSONArray("profileFields");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("fieldId").equals(fieldId)) {
                fields.getJSONObject(i).put("status", "PENDING").put("value", value).put("note", JSONObject.NULL);
            }
        }
        status(user.getJSONObject("wyre"));
    }

    // the profile is OPEN while a field is, then PENDING
    static JSONObject status(JSONObject profile) throws Exception {
        String status = "PENDING";
        JSONArray fields = profile.getJSONArray("profileFields");
        for (int i = 0; i < fields.length(); i++) if (fields.getJSONObject(i).getString("status").equals("OPEN")) status = "OPEN";
        return profile.put("status", status);
    }
}
