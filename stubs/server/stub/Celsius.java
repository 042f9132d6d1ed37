package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * Stand-in for the interest service (state key "celsius"): the coins it pays interest on and
 * their yearly rates, its terms, and one interest account per partner id (a user's
 * partners.celsius) with its deposit addresses and its records (deposits, interest,
 * withdrawals). A coin's balance is the sum of its records; transfers on the ETH ledger to the
 * account's ETH address count as deposits of ETH or of the token sent, and transfers on the other
 * coins' ledgers to their deposit addresses (with the address's tag, if it has one) as deposits.
 */
class Celsius {

    static final String ETH_DAI = "0x6b175474e89094c44da98b954eedeac495271d0f";

    static void routes(Server server) {
        JSONObject celsius = server.state.optJSONObject("celsius");

        // the coins and their yearly rates (fractions), as the config's url_rates names them
        server.route("GET", "/v1/celsius/rates", request -> Server.Response.json(celsius.getJSONArray("rates")));

        // the terms the user has yet to agree to; terms=true with the account's id records the agreement
        server.route("GET", "/v1/celsius/terms", request -> {
            JSONObject user = Users.byEmail(server.state, request.query.getOrDefault("email", ""));
            JSONObject account = user == null ? null : account(celsius, user);
            if (account == null) return Server.Response.json(new JSONObject());
            String id = user.getJSONObject("partners").getString("celsius");
            if ("true".equals(request.query.get("terms")) && id.equals(request.query.get("id"))) account.put("agreed", true);
            if (account.getBoolean("agreed")) return Server.Response.json(new JSONArray());
            return Server.Response.json(celsius.getJSONArray("terms"));
        });

        // every coin's balance, keyed by its name in lower case
        server.route("GET", "/user/service/celsius/balance/?", request -> {
            JSONObject user = Users.user(server.state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject account = account(celsius, user);
            if (account == null) return Server.Response.json(new JSONObject().put("error", "No interest account for this user."));
            JSONObject balance = new JSONObject();
            JSONArray rates = celsius.getJSONArray("rates");
            for (int i = 0; i < rates.length(); i++) {
                String coin = rates.getJSONObject(i).getString("coin");
                balance.put(coin.toLowerCase(), balance(server.state, account, coin).toPlainString());
            }
            return Server.Response.json(new JSONObject().put("balance", balance));
        });

        // one coin's records, newest first
        server.route("GET", "/user/service/celsius/transactions/([^/]+)", request -> {
            JSONObject user = Users.user(server.state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject account = account(celsius, user);
            if (account == null) return Server.Response.json(new JSONObject().put("error", "No interest account for this user."));
            String coin = offered(celsius, request.match.group(1));
            JSONArray all = records(server.state, account), record = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("coin").equalsIgnoreCase(coin)) record.put(all.getJSONObject(i));
            }
            return Server.Response.json(new JSONObject().put("transactions", new JSONObject().put("record", record)));
        });

        // where to send a coin: its own address, or the ETH address for a token; whether the account takes deposits now
        server.route("GET", "/user/service/celsius/deposit/([^/]+)", request -> {
            JSONObject user = Users.user(server.state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject account = account(celsius, user);
            String coin = offered(celsius, request.match.group(1));
            if (account == null || coin == null) return Server.Response.json(new JSONObject().put("error", "Deposits of " + request.match.group(1) + " are not accepted."));
            JSONObject deposit = account.getJSONObject("deposit");
            return Server.Response.json(new JSONObject().put("address", deposit.optString(coin, deposit.getString("ETH"))).put("canDeposit", account.getBoolean("canDeposit")));
        });

        // a withdrawal to the user's own address, refused past the coin's balance
        server.route("POST", "/user/service/celsius/withdraw/?", request -> {
            JSONObject user = Users.user(server.state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject account = account(celsius, user);
            JSONObject sent = request.json();
            String coin = offered(celsius, sent.optString("coin"));
            if (account == null || coin == null) return Server.Response.json(new JSONObject().put("error", "Withdrawals of " + sent.optString("coin") + " are not possible."));
            BigDecimal amount = new BigDecimal(sent.getString("amount"));
            if (amount.signum() <= 0 || amount.compareTo(balance(server.state, account, coin)) > 0) {
                return Server.Response.json(new JSONObject().put("error", "The amount is more than your " + coin + " balance."));
            }
            String id = UUID.randomUUID().toString();
            account.getJSONArray("transactions").put(new JSONObject().put("coin", coin).put("nature", "withdrawal")
                    .put("amount", amount.negate().toPlainString()).put("amount_usd", usd(server.state, coin, amount.negate()))
                    .put("time", now()).put("tx_id", "").put("id", id).put("address", sent.getString("address")));
            return Server.Response.json(new JSONObject().put("id", id).put("status", "PENDING"));
        });
    }

    static JSONObject account(JSONObject celsius, JSONObject user) throws Exception {
        if (!"APPROVED".equals(user.getJSONObject("services").optString("celsius"))) return null;
        return celsius.getJSONObject("accounts").optJSONObject(user.getJSONObject("partners").optString("celsius"));
    }

    /** The service's name for a coin the app asks by ("USDT" is "USDT ERC20"), or null if not offered. */
    static String offered(JSONObject celsius, String asked) throws Exception {
        JSONArray rates = celsius.getJSONArray("rates");
        for (int i = 0; i < rates.length(); i++) {
            String coin = rates.getJSONObject(i).getString("coin");
            if (coin.equalsIgnoreCase(asked) || coin.toUpperCase().startsWith(asked.toUpperCase() + " ")) return coin;
        }
        return null;
    }

    static BigDecimal balance(JSONObject state, JSONObject account, String coin) throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray all = records(state, account);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("coin").equalsIgnoreCase(coin)) sum = sum.add(new BigDecimal(all.getJSONObject(i).getString("amount")));
        }
        return sum.stripTrailingZeros();
    }

    /** The account's own records, then the ledgers' transfers to its deposit addresses. */
    static JSONArray records(JSONObject state, JSONObject account) throws Exception {
        JSONArray all = new JSONArray(account.getJSONArray("transactions").toString());
        JSONObject eth = state.getJSONObject("evm").getJSONObject("eth");
        String to = account.getJSONObject("deposit").getString("ETH").toLowerCase();
        JSONArray txs = eth.getJSONArray("txs");
        for (int i = 0; i < txs.length(); i++) {
            JSONObject tx = txs.getJSONObject(i);
            if (!tx.getString("to").equalsIgnoreCase(to)) continue;
            String token = tx.getString("token");
            JSONObject contract = token.isEmpty() ? null : eth.getJSONObject("tokens").optJSONObject(token);
            if (!token.isEmpty() && contract == null) continue;
            String coin = contract == null ? "ETH" : token.equals(ETH_DAI) ? "MCDAI" : offered(state.getJSONObject("celsius"), contract.getString("symbol"));
            if (coin == null) continue;
            BigDecimal amount = new BigDecimal(new BigInteger(tx.getString("value")), contract == null ? 18 : contract.getInt("decimals"));
            all.put(new JSONObject().put("coin", coin).put("nature", "deposit").put("amount", amount.stripTrailingZeros().toPlainString())
                    .put("amount_usd", usd(state, coin, amount)).put("time", time(Instant.ofEpochSecond(tx.getLong("timeStamp")))).put("tx_id", tx.getString("hash")));
        }
        // the other coins' ledgers: transfers to the coin's deposit address carrying its tag (address?name=tag)
        for (String coin : account.getJSONObject("deposit").keySet()) {
            if (coin.equals("ETH")) continue;
            String[] address = account.getJSONObject("deposit").getString(coin).split("\\?");
            String tag = address.length > 1 ? address[1].substring(address[1].indexOf('=') + 1) : "";
            for (JSONObject tx : Chains.transfers(state.getJSONObject("ledgers"), coin.toLowerCase(), address[0])) {
                if (!tx.getString("to").equals(address[0]) || !tx.optString("memo").endsWith(tag)) continue;
                BigDecimal amount = new BigDecimal(tx.getString("amount"));
                all.put(new JSONObject().put("coin", coin).put("nature", "deposit").put("amount", amount.stripTrailingZeros().toPlainString())
                        .put("amount_usd", usd(state, coin, amount)).put("time", time(Instant.parse(tx.getString("time")))).put("tx_id", tx.getString("txid")));
            }
        }
        return all;
    }

    static String time(Instant instant) {
        return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(instant.atOffset(ZoneOffset.UTC).withNano(0));
    }

    // the amount at the market's price, or 0.00 for a coin the market has no price for
    static String usd(JSONObject state, String coin, BigDecimal amount) throws Exception {
        try {
            return amount.multiply(Wyre.price(state, coin)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (IllegalArgumentException noPrice) {
            return "0.00";
        }
    }

    static String now() {
        return time(Instant.now());
    }
}
