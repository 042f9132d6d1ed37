package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The user backend's buy and sell services for a signed-in user (see Users): the bank account
 * service (payment method, buy and sell previews and transfers, transfer history, kept in the
 * user's "sendwyre") and the card service (quotes, then the buy of a quote, kept in the user's
 * "simplex"), plus the network fee rates. Prices are the "coins" prices; fee rates are in "wyre".
 */
class Wyre {

    static void routes(Server server) {
        JSONObject state = server.state;

        // network fee rates: satoshi per byte for BTC, gwei for ETH
        server.route("GET", "/v1/fee/(btc|eth)", request -> {
            JSONObject fees = state.getJSONObject("wyre").getJSONObject("network_fees").getJSONObject(request.match.group(1));
            return Server.Response.json(new JSONObject(fees.toString()).put("symbol", request.match.group(1).toUpperCase()));
        });

        server.route("GET", "/user/service/sendwyre/paymentMethod/(.*)", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.error(401, "no session");
            JSONObject method = user.getJSONObject("sendwyre").getJSONObject("paymentMethods").optJSONObject(request.match.group(1));
            if (method == null) return Server.Response.json(new JSONObject().put("error", "no such payment method"));
            return Server.Response.json(method);
        });

        // buy with the bank account: USD in, the coin out to the address, less the fees. The
        // preview is sent the whole amount; the transfer what is left of it after the fees, which
        // it converts as sent, its whole amount worked back from it
        server.route("POST", "/user/service/sendwyre/transfer/buy", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject sent = request.json();
            String crypto = sent.getString("crypto").toUpperCase();
            BigDecimal amount = new BigDecimal(sent.getString("amount")), price = price(state, crypto);
            BigDecimal networkFee = new BigDecimal(state.getJSONObject("wyre").getString("network_fee_usd"));
            boolean preview = sent.optBoolean("preview");
            BigDecimal usd = preview ? amount : amount.add(networkFee).divide(BigDecimal.ONE.subtract(percent(state)), 2, RoundingMode.HALF_UP);
            BigDecimal exchangeFee = preview ? usd.multiply(percent(state)).setScale(2, RoundingMode.HALF_UP) : usd.subtract(amount).subtract(networkFee);
            BigDecimal fees = exchangeFee.add(networkFee);
            if (usd.compareTo(fees) <= 0) return Server.Response.json(new JSONObject().put("error", "The amount does not cover the fees."));
            JSONObject transfer = new JSONObject()
                    .put("sourceCurrency", "USD").put("destCurrency", crypto)
                    .put("sourceAmount", usd.toPlainString()).put("exchangeRate", price.toPlainString())
                    .put("destAmount", usd.subtract(fees).divide(price, 8, RoundingMode.DOWN).toPlainString())
                    .put("fees", new JSONObject().put("USD", exchangeFee.toPlainString()).put(crypto, networkFee.divide(price, 8, RoundingMode.UP).toPlainString()))
                    .put("totalFees", fees.toPlainString()).put("dest", sent.getString("address"));
            if (preview) return Server.Response.json(transfer);
            return Server.Response.json(record(user, transfer, JSONObject.NULL));
        });

        // sell to the bank account: the coin in (the transaction named pays the deposit address), USD out, less the exchange fee (in the coin)
        server.route("POST", "/user/service/sendwyre/transfer/sell", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject sent = request.json();
            String crypto = sent.getString("crypto").toUpperCase(), tx = sent.optString("tx").toLowerCase();
            JSONObject transfer = sale(state, crypto, new BigDecimal(sent.getString("amount")), sent.optString("dest"));
            if (sent.optBoolean("preview")) return Server.Response.json(transfer);
            if (!received(state, user, crypto).containsKey(tx)) return Server.Response.json(new JSONObject().put("error", "No " + crypto + " has reached your deposit address in that transaction."));
            JSONObject recorded = transfer(user, tx);
            return Server.Response.json(recorded != null ? recorded : record(user, transfer, tx));
        });

        // the service's part of a sale: each transaction that paid a deposit address and has no transfer yet is sold as the sell route sells it
        server.route("GET", "/user/service/sendwyre/transfers/?", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject details = user.getJSONObject("sendwyre").optJSONObject("details"); // none for an account registered here
            for (String crypto : details == null ? new JSONObject().keySet() : details.getJSONObject("depositAddresses").keySet()) {
                for (Map.Entry<String, BigDecimal> paid : received(state, user, crypto).entrySet()) {
                    if (transfer(user, paid.getKey()) == null) record(user, sale(state, crypto, paid.getValue(), user.optString("paymentMethod")), paid.getKey());
                }
            }
            return Server.Response.json(new JSONObject().put("data", new JSONArray(user.getJSONObject("sendwyre").getJSONArray("transfers").toString())));
        });

        // a card quote for a USD amount: the card fee is taken from it, the rest buys the coin
        server.route("POST", "/user/service/simplex/quote", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject sent = request.json();
            BigDecimal usd = new BigDecimal(sent.getString("requested_amount")).setScale(2, RoundingMode.HALF_UP);
            BigDecimal base = usd.subtract(usd.multiply(new BigDecimal(state.getJSONObject("wyre").getString("card_fee_percent")).movePointLeft(2)).setScale(2, RoundingMode.UP));
            JSONObject quote = new JSONObject().put("quote_id", UUID.randomUUID().toString())
                    .put("digital_money", new JSONObject().put("currency", sent.getString("digital_currency"))
                            .put("amount", base.divide(price(state, sent.getString("digital_currency")), 8, RoundingMode.DOWN).toPlainString()))
                    .put("fiat_money", new JSONObject().put("currency", "USD").put("base_amount", base.toPlainString()).put("total_amount", usd.toPlainString()));
            simplex(user).getJSONArray("quotes").put(quote);
            return Server.Response.json(quote);
        });

        // the buy of a quote the user was given: a payment waiting for the card, whose form fields are answered
        server.route("POST", "/user/service/simplex/buy", request -> {
            JSONObject user = Users.user(state, request);
            if (user == null) return Server.Response.json(new JSONObject().put("doReload", true));
            JSONObject sent = request.json(), details = sent.getJSONObject("payment_details");
            JSONArray quotes = simplex(user).getJSONArray("quotes");
            JSONObject quote = null;
            for (int i = 0; i < quotes.length(); i++) if (quotes.getJSONObject(i).getString("quote_id").equals(details.getString("quote_id"))) quote = quotes.getJSONObject(i);
            if (quote == null) return Server.Response.json(new JSONObject().put("error", "The quote has expired."));
            JSONObject payment = new JSONObject().put("payment_id", UUID.randomUUID().toString()).put("quote_id", quote.getString("quote_id"))
                    .put("status", "pending_card").put("address", details.getString("address")).put("location", sent.optString("location"))
                    .put("digital_currency", quote.getJSONObject("digital_money").getString("currency"))
                    .put("digital_amount", quote.getJSONObject("digital_money").getString("amount"))
                    .put("fiat_total_amount", quote.getJSONObject("fiat_money").getString("total_amount"));
            simplex(user).getJSONArray("payments").put(payment);
            return Server.Response.json(new JSONObject(payment.toString()).put("email", user.getString("email")));
        });
    }

    /** A transfer kept in the user's history, as the history reply gives it. */
    static JSONObject record(JSONObject user, JSONObject transfer, Object txId) throws Exception {
        long now = System.currentTimeMillis();
        transfer.put("id", "TF_" + UUID.randomUUID().toString().substring(0, 8).toUpperCase()).put("type", "OUTGOING").put("status", "PENDING")
                .put("createdAt", String.valueOf(now)).put("closedAt", "").put("blockchainTxId", txId == null ? JSONObject.NULL : txId);
        user.getJSONObject("sendwyre").getJSONArray("transfers").put(transfer);
        return transfer;
    }

    // a sale of an amount of the coin: USD out at the coin's price, less the exchange fee (in the coin)
    static JSONObject sale(JSONObject state, String crypto, BigDecimal amount, String dest) throws Exception {
        BigDecimal price = price(state, crypto), fee = amount.multiply(percent(state)).setScale(8, RoundingMode.UP);
        return new JSONObject()
                .put("sourceCurrency", crypto).put("destCurrency", "USD")
                .put("sourceAmount", amount.toPlainString()).put("exchangeRate", price.toPlainString())
                .put("destAmount", amount.subtract(fee).multiply(price).setScale(2, RoundingMode.DOWN).toPlainString())
                .put("fees", new JSONObject().put(crypto, fee.toPlainString()))
                .put("totalFees", fee.toPlainString()).put("dest", dest);
    }

    // the user's transfer recorded for a transaction, or null
    static JSONObject transfer(JSONObject user, String txId) throws Exception {
        JSONArray transfers = user.getJSONObject("sendwyre").getJSONArray("transfers");
        for (int i = 0; i < transfers.length(); i++) if (transfers.getJSONObject(i).optString("blockchainTxId").equalsIgnoreCase(txId)) return transfers.getJSONObject(i);
        return null;
    }

    // what each transaction on the coin's ledger paid the user's deposit address (ETH itself, no token), by its id in lower case, oldest first
    static Map<String, BigDecimal> received(JSONObject state, JSONObject user, String crypto) throws Exception {
        String to = user.getJSONObject("sendwyre").getJSONObject("details").getJSONObject("depositAddresses").optString(crypto);
        boolean eth = crypto.equals("ETH");
        JSONArray txs = eth ? state.getJSONObject("evm").getJSONObject("eth").getJSONArray("txs") : state.getJSONObject("ledgers").getJSONObject(crypto.toLowerCase()).getJSONArray("txs");
        Map<String, BigDecimal> paid = new LinkedHashMap<>();
        for (int i = 0; i < txs.length(); i++) {
            JSONObject sent = txs.getJSONObject(i);
            if (!sent.getString("to").equalsIgnoreCase(to) || eth && !sent.getString("token").isEmpty()) continue;
            BigDecimal amount = eth ? new BigDecimal(new BigInteger(sent.getString("value")), 18).stripTrailingZeros() : new BigDecimal(sent.getString("amount"));
            paid.merge(sent.getString(eth ? "hash" : "txid").toLowerCase(), amount, BigDecimal::add);
        }
        return paid;
    }

    static JSONObject simplex(JSONObject user) throws Exception {
        if (!user.has("simplex")) user.put("simplex", new JSONObject().put("quotes", new JSONArray()).put("payments", new JSONArray()));
        return user.getJSONObject("simplex");
    }

    static BigDecimal percent(JSONObject state) throws Exception {
        return new BigDecimal(state.getJSONObject("wyre").getString("fee_percent")).movePointLeft(2);
    }

    static BigDecimal price(JSONObject state, String symbol) throws Exception {
        JSONArray coins = state.getJSONArray("coins");
        for (int i = 0; i < coins.length(); i++) {
            if (coins.getJSONObject(i).getString("symbol").equalsIgnoreCase(symbol)) return new BigDecimal(coins.getJSONObject(i).getString("price"));
        }
        throw new IllegalArgumentException("no price for " + symbol);
    }
}
