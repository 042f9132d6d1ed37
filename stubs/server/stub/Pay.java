package stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.Utils;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint48;
import org.web3j.abi.datatypes.generated.Uint8;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Pay backend (api.payments-host.example: a session by signed message, the
 * user's plans and subscriptions, a plan's subscribers, a subscription's payments) and for the Pay
 * subscription contract on the ETH ledger: its reads (balances, tokenToFiat) and its transactions
 * (deposit, withdraw, createTemplate, subscribe, depositAndSubscribe, unsubscribe), which the
 * app signs with no chain id and the ledger (Evm) hands on. State "pay": the contract's
 * funds per holder and token, its templates and subscriptions, the payments made, the backend's
 * plans, challenges and sessions; token prices for tokenToFiat in "oracle".
 */
class Pay {

    private static JSONObject pay;

    static void routes(Server server) throws Exception {
        JSONObject state = server.state;
        pay = state.getJSONObject("pay");
        // the contract holds on the ledger what its funds add up to
        JSONObject eth = state.getJSONObject("evm").getJSONObject("eth");
        for (String holder : pay.getJSONObject("funds").keySet()) {
            JSONObject funds = pay.getJSONObject("funds").getJSONObject(holder);
            for (String token : funds.keySet()) Evm.move(eth, token, null, pay.getString("contract"), new BigInteger(funds.getString(token)));
        }

        // a challenge to sign, its signature checked into a session, or a session's state
        server.route("POST", "/check", request -> {
            JSONObject body = request.json();
            String address = body.getString("address").toLowerCase();
            if (request.header("token-session") != null) return Server.Response.json(new JSONObject().put("expired", !pay.getJSONObject("sessions").has(request.header("token-session"))));
            JSONObject challenges = pay.getJSONObject("challenges");
            if (!body.has("signature")) {
                String key = random();
                challenges.put(key, new JSONObject().put("address", address).put("toSign", "Sign in to Pay as " + address + ": " + random()));
                return Server.Response.json(new JSONObject(challenges.getJSONObject(key).toString()).put("key", key));
            }
            JSONObject challenge = challenges.optJSONObject(body.getString("key")), signature = body.getJSONObject("signature");
            if (challenge == null || !challenge.getString("address").equals(address)) return Server.Response.error(401, "no such challenge");
            Sign.SignatureData data = new Sign.SignatureData(new BigInteger(signature.getString("v")).byteValueExact(),
                    Numeric.hexStringToByteArray(signature.getString("r")), Numeric.hexStringToByteArray(signature.getString("s")));
            String signer = "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey(challenge.getString("toSign").getBytes(), data));
            if (!signer.equals(address)) return Server.Response.error(401, "signature is not by " + address);
            challenges.remove(body.getString("key"));
            String session = random();
            pay.getJSONObject("sessions").put(session, address);
            return Server.Response.json(new JSONObject().put("session", new JSONObject().put("session", session).put("address", address)));
        });

        server.route("GET", "/plans", request -> {
            String address = session(pay, request);
            if (address == null) return Server.Response.error(401, "no session");
            JSONArray templates = new JSONArray();
            for (JSONObject plan : list(pay, "plans")) if (plan.getString("owner").equals(address)) templates.put(plan(pay, plan));
            return Server.Response.json(new JSONObject().put("templates", templates));
        });

        // a plan for the templates made by a transaction of the session's address
        server.route("POST", "/plan", request -> {
            String address = session(pay, request);
            if (address == null) return Server.Response.error(401, "no session");
            JSONObject body = request.json();
            JSONObject template = find(pay, "templates", "hash", body.getString("hash"));
            if (template == null || !template.getString("creator").equals(address)) return Server.Response.error(404, "no template made by " + body.getString("hash"));
            JSONObject fields = new JSONObject();
            for (String field : new String[] {"Username", "Phone", "Address", "Extra", "Country"}) fields.put(field.toUpperCase(), body.optBoolean("checkedUser" + field));
            JSONObject plan = new JSONObject().put("_id", random().substring(0, 12)).put("id", template.getString("id")).put("owner", address)
                    .put("title", body.getString("subName")).put("desc", body.getString("subDescription")).put("redirectUrl", body.optString("redirectUrl")).put("fields", fields);
            pay.getJSONArray("plans").put(plan);
            return Server.Response.json(new JSONObject().put("success", true).put("plan", plan(pay, plan)));
        });

        // a plan by its template id, as a subscriber sees it
        server.route("GET", "/plan/(\\d+)", request -> {
            String address = session(pay, request);
            if (address == null) return Server.Response.error(401, "no session");
            JSONObject plan = find(pay, "plans", "id", request.match.group(1));
            if (plan == null) return Server.Response.json(new JSONObject().put("subscription", "null"));
            JSONObject template = find(pay, "templates", "id", plan.getString("id"));
            return Server.Response.json(new JSONObject().put("subscription", plan(pay, plan).put("fields", plan.getJSONObject("fields"))
                    .put("payNow", template.getBoolean("payNow")).put("redirectUrl", plan.getString("redirectUrl"))
                    .put("isSubscribed", subscription(pay, plan.getString("id"), address) != null)));
        });

        // the subscriber's details, kept with the subscription
        server.route("POST", "/plan/(\\d+)", request -> {
            JSONObject subscription = subscription(pay, request.match.group(1), session(pay, request));
            if (subscription == null) return Server.Response.error(404, "not subscribed to " + request.match.group(1));
            subscription.put("details", request.json());
            return Server.Response.json(new JSONObject().put("success", true));
        });

        server.route("GET", "/plan/(\\d+)/users", request -> {
            JSONObject plan = find(pay, "plans", "id", request.match.group(1));
            if (plan == null || !plan.getString("owner").equals(session(pay, request))) return Server.Response.error(404, "no plan " + request.match.group(1));
            JSONArray users = new JSONArray();
            for (JSONObject subscription : list(pay, "subscriptions")) {
                if (!subscription.getString("template").equals(plan.getString("id")) || !subscription.getBoolean("active")) continue;
                JSONObject details = subscription.optJSONObject("details") == null ? new JSONObject() : subscription.getJSONObject("details");
                users.put(status(pay, subscription, new JSONObject()).put("address", subscription.getString("subscriber"))
                        .put("payments", find(pay, "templates", "id", plan.getString("id")).getString("maxPayments")).put("startTime", subscription.getString("start"))
                        .put("extra", new JSONObject().put("username", details.optString("username")).put("phone", details.optString("phone"))
                                .put("physicalAddress", details.optString("address")).put("extra", details.optString("extra")).put("country", details.optString("country"))));
            }
            return Server.Response.json(new JSONObject().put("users", users));
        });

        server.route("GET", "/subscriptions", request -> {
            String address = session(pay, request);
            if (address == null) return Server.Response.error(401, "no session");
            JSONArray subscriptions = new JSONArray();
            for (JSONObject subscription : list(pay, "subscriptions")) {
                if (!subscription.getString("subscriber").equals(address) || !subscription.getBoolean("active")) continue;
                JSONObject plan = find(pay, "plans", "id", subscription.getString("template"));
                subscriptions.put(plan(pay, plan).put("id", subscription.getString("id")).put("extra", status(pay, subscription, new JSONObject().put("_id", subscription.getString("_id")))));
            }
            return Server.Response.json(new JSONObject().put("subscriptions", subscriptions));
        });

        server.route("GET", "/subscription/([^/]+)/payments", request -> {
            JSONObject subscription = find(pay, "subscriptions", "id", request.match.group(1));
            if (subscription == null || !subscription.getString("subscriber").equals(session(pay, request))) return Server.Response.error(404, "no subscription " + request.match.group(1));
            JSONArray payments = new JSONArray();
            for (JSONObject payment : list(pay, "payments")) if (payment.getString("subscription").equals(subscription.getString("id"))) payments.put(payment);
            return Server.Response.json(new JSONObject().put("payments", payments));
        });

        // the push settings of the session, as the Pay screen reads them (kept by Shell's POST)
        server.route("GET", "/notifications/settings", request -> {
            if (session(pay, request) == null) return Server.Response.error(401, "no session");
            JSONObject kept = state.getJSONObject("notifications").getJSONObject("settings").optJSONObject(request.header("token-session"));
            return Server.Response.json(new JSONObject().put("mobileEnabled", kept != null && kept.optBoolean("enabled"))
                    .put("android", kept == null ? "" : kept.optString("android")));
        });
    }

    /** True for a call to the contract. */
    static boolean handles(JSONObject call) throws Exception {
        return call.getString("to").equalsIgnoreCase(pay.getString("contract"));
    }

    static String call(JSONObject call) throws Exception {
        String data = Numeric.cleanHexPrefix(call.getString("data"));
        if (is(data, "balances(address,address)")) return Evm.word(funds(pay, Evm.address(data, 0), Evm.address(data, 1)));
        if (is(data, "tokenToFiat(address,uint256)")) return Evm.word(tokenToFiat(pay, Evm.address(data, 0), Evm.word(data, 1)));
        throw new IllegalStateException("execution reverted: unknown call " + data.substring(0, 8));
    }

    /** A sent transaction to the contract (ETH ledger; its value is the contract's once the ledger applies it): the function it names. Others are left to the ledger. */
    static void send(JSONObject chain, String from, String to, BigInteger value, String data, String hash) throws Exception {
        if (!to.equals(pay.getString("contract"))) return;
        if (is(data, "deposit(address,uint256)")) {
            deposit(chain, pay, from, Evm.address(data, 0), Evm.word(data, 1), value);
        } else if (is(data, "withdraw(address,uint256)")) {
            String token = Evm.address(data, 0);
            BigInteger amount = Evm.word(data, 1);
            if (funds(pay, from, token).compareTo(amount) < 0) throw new IllegalStateException("execution reverted: withdraw exceeds funds");
            credit(pay, from, token, amount.negate());
            Evm.move(chain, token, pay.getString("contract"), from, amount);
        } else if (is(data, "createTemplate(address,address,uint256,uint48,uint8,bool,uint48,bool,bool)")) {
            List<Type> args = FunctionReturnDecoder.decode(data.substring(8), Utils.convert(Arrays.<TypeReference<?>>asList(new TypeReference<Address>() {}, new TypeReference<Address>() {},
                    new TypeReference<Uint256>() {}, new TypeReference<Uint48>() {}, new TypeReference<Uint8>() {}, new TypeReference<Bool>() {}, new TypeReference<Uint48>() {}, new TypeReference<Bool>() {}, new TypeReference<Bool>() {})));
            pay.getJSONArray("templates").put(new JSONObject().put("id", String.valueOf(pay.getJSONArray("templates").length() + 1)).put("creator", from)
                    .put("payee", args.get(0).toString().toLowerCase()).put("token", args.get(1).toString().toLowerCase()).put("cost", args.get(2).getValue().toString())
                    .put("schedule", args.get(3).getValue().toString()).put("paymentDay", args.get(4).getValue().toString()).put("hasMax", args.get(5).getValue())
                    .put("maxPayments", args.get(6).getValue().toString()).put("payNow", args.get(7).getValue()).put("hash", hash));
        } else if (is(data, "subscribe(uint256)")) {
            subscribe(chain, pay, from, Evm.word(data, 0).toString(), hash);
        } else if (is(data, "depositAndSubscribe(address,uint256,uint256)")) {
            deposit(chain, pay, from, Evm.address(data, 0), Evm.word(data, 1), value);
            subscribe(chain, pay, from, Evm.word(data, 2).toString(), hash);
        } else if (is(data, "unsubscribe(uint256)")) {
            JSONObject subscription = find(pay, "subscriptions", "id", Evm.word(data, 0).toString());
            if (subscription == null || !subscription.getString("subscriber").equals(from)) throw new IllegalStateException("execution reverted: not your subscription");
            subscription.put("active", false);
        } else {
            throw new IllegalStateException("execution reverted: unknown function " + data.substring(0, Math.min(8, data.length())));
        }
    }

    // into the contract: ETH as the transaction's value, a token by the allowance given to it
    static void deposit(JSONObject chain, JSONObject pay, String from, String token, BigInteger amount, BigInteger value) throws Exception {
        String contract = pay.getString("contract");
        if (token.equals(Evm.ETHER)) {
            if (!value.equals(amount)) throw new IllegalStateException("execution reverted: value is not the amount");
        } else {
            Evm.transferFrom(chain, token, from, contract, contract, amount);
        }
        credit(pay, from, token, amount);
    }

    // a subscription to the template; one that pays now pays its first period from the funds
    static void subscribe(JSONObject chain, JSONObject pay, String from, String templateId, String hash) throws Exception {
        JSONObject template = find(pay, "templates", "id", templateId);
        if (template == null) throw new IllegalStateException("execution reverted: no template " + templateId);
        if (subscription(pay, templateId, from) != null) throw new IllegalStateException("execution reverted: already subscribed");
        long now = System.currentTimeMillis() / 1000;
        JSONObject subscription = new JSONObject().put("id", String.valueOf(pay.getJSONArray("subscriptions").length() + 1)).put("_id", random().substring(0, 12))
                .put("template", templateId).put("subscriber", from).put("active", true).put("paid", 0).put("start", String.valueOf(now));
        long period = template.getLong("schedule") == 0 ? 30 * 86400 : template.getLong("schedule");
        subscription.put("nextDue", String.valueOf(now + period));
        if (template.getBoolean("payNow")) {
            BigInteger price = tokenToFiat(pay, template.getString("token"), new BigInteger(template.getString("cost")));
            if (funds(pay, from, template.getString("token")).compareTo(price) < 0) throw new IllegalStateException("execution reverted: funds too low");
            credit(pay, from, template.getString("token"), price.negate());
            credit(pay, template.getString("payee"), template.getString("token"), price);
            subscription.put("paid", 1);
            pay.getJSONArray("payments").put(new JSONObject().put("subscription", subscription.getString("id")).put("datetime", String.valueOf(now)).put("txHash", hash));
        }
        pay.getJSONArray("subscriptions").put(subscription);
    }

    // the token units worth a USD amount (18 decimals), at the oracle's price
    static BigInteger tokenToFiat(JSONObject pay, String token, BigInteger usd) throws Exception {
        JSONObject price = pay.getJSONObject("oracle").optJSONObject(token);
        if (price == null) throw new IllegalStateException("execution reverted: no price for " + token);
        return new BigDecimal(usd).movePointLeft(18 - price.getInt("decimals")).divide(new BigDecimal(price.getString("usd")), 0, RoundingMode.HALF_UP).toBigInteger();
    }

    // the plan as the app's lists read it: the backend's record over its template
    static JSONObject plan(JSONObject pay, JSONObject plan) throws Exception {
        JSONObject template = find(pay, "templates", "id", plan.getString("id"));
        int users = 0;
        for (JSONObject subscription : list(pay, "subscriptions")) if (subscription.getString("template").equals(plan.getString("id")) && subscription.getBoolean("active")) users++;
        return new JSONObject().put("id", plan.getString("id")).put("_id", plan.getString("_id")).put("title", plan.getString("title")).put("desc", plan.getString("desc"))
                .put("price", new BigDecimal(template.getString("cost")).movePointLeft(18).setScale(2, RoundingMode.DOWN).toPlainString()).put("token", template.getString("token"))
                .put("interval", template.getString("schedule")).put("payments", template.getString("maxPayments")).put("userCount", users);
    }

    // paid, payEvent (a payment is due), paymentsLeft (for plans with a number of payments) and nextDue
    static JSONObject status(JSONObject pay, JSONObject subscription, JSONObject into) throws Exception {
        JSONObject template = find(pay, "templates", "id", subscription.getString("template"));
        boolean due = subscription.getLong("nextDue") <= System.currentTimeMillis() / 1000;
        into.put("paid", !due).put("payEvent", due).put("nextDue", subscription.getString("nextDue"));
        if (template.getBoolean("hasMax") && template.getInt("maxPayments") > subscription.getInt("paid")) into.put("paymentsLeft", template.getInt("maxPayments") - subscription.getInt("paid"));
        return into;
    }

    static JSONObject subscription(JSONObject pay, String templateId, String subscriber) throws Exception {
        for (JSONObject subscription : list(pay, "subscriptions")) {
            if (subscription.getString("template").equals(templateId) && subscription.getString("subscriber").equals(subscriber) && subscription.getBoolean("active")) return subscription;
        }
        return null;
    }

    static String session(JSONObject pay, Server.Request request) throws Exception {
        return pay.getJSONObject("sessions").optString(String.valueOf(request.header("token-session")), null);
    }

    static BigInteger funds(JSONObject pay, String holder, String token) throws Exception {
        return Evm.amount(pay.getJSONObject("funds"), holder, token);
    }

    static void credit(JSONObject pay, String holder, String token, BigInteger amount) throws Exception {
        Evm.add(pay.getJSONObject("funds"), holder, token, amount);
    }

    static boolean is(String data, String signature) {
        return data.startsWith(Hash.sha3String(signature).substring(2, 10));
    }

    static JSONObject find(JSONObject pay, String list, String field, String value) throws Exception {
        for (JSONObject item : list(pay, list)) if (item.getString(field).equals(value)) return item;
        return null;
    }

    static List<JSONObject> list(JSONObject pay, String name) throws Exception {
        JSONArray array = pay.getJSONArray(name);
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++) items[i] = array.getJSONObject(i);
        return Arrays.asList(items);
    }

    static String random() {
        return String.format("%032x", new BigInteger(128, new SecureRandom()));
    }
}
