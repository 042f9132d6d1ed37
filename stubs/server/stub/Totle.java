package stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the token swap service (api.totle.com) and its swap contract on the ETH ledger
 * (state "totle"). /tokens lists the tokens; /swap quotes a swap from the rate table (each
 * asset's worth in ETH) less the service's fee, with the transactions to sign: an approval
 * first while the sold token's allowance to the contract is short, then the swap itself, in
 * decimal strings. The sent swap, checked against the allowance and the balances, moves the
 * sold asset to the contract and the bought one from the contract's reserves to the receiver.
 */
class Totle {

    static JSONObject totle;

    static void routes(Server server) throws Exception {
        JSONObject state = server.state;
        totle = state.getJSONObject("totle");
        JSONObject eth = state.getJSONObject("evm").getJSONObject("eth");
        String contract = totle.getString("contract");
        // the contract's reserves, put on the ledger once
        for (String asset : totle.getJSONObject("reserves").keySet()) {
            Evm.move(eth, asset, null, contract, new BigInteger(totle.getJSONObject("reserves").getString(asset)));
        }

        // the same path is the wallet backend's token list (Wallets) on its own hosts
        server.route("GET", "/tokens", request -> Server.Response.json(new JSONObject().put("tokens",
                request.host.equals("api.totle.com") ? totle.getJSONArray("tokens") : state.getJSONArray("tokens"))));

        server.route("POST", "/swap", request -> Server.Response.json(quote(eth, request.json())));
    }

    static JSONObject quote(JSONObject eth, JSONObject ask) throws Exception {
        JSONObject swap = ask.getJSONObject("swap");
        JSONObject source = token(swap.getString("sourceAsset")), destination = token(swap.getString("destinationAsset"));
        if (source == null || destination == null || source == destination) {
            return new JSONObject().put("success", false).put("response", new JSONObject().put("name", "UnsupportedPair")
                    .put("message", "No market for " + swap.getString("sourceAsset") + " to " + swap.getString("destinationAsset") + "."));
        }
        BigInteger sold = new BigInteger(swap.getString("sourceAmount"));
        BigInteger[] price = price(source, destination, sold);
        BigInteger bought = price[0], fee = price[1];

        String owner = ask.getString("address").toLowerCase(), contract = totle.getString("contract");
        BigInteger nonce = Evm.amount(eth, "nonces", owner);
        JSONArray transactions = new JSONArray();
        boolean ether = source.getString("address").equals(Evm.ETHER);
        if (!ether && Evm.amount(Evm.allowances(eth.getJSONObject("tokens").getJSONObject(address(source)), owner), null, contract).compareTo(sold) < 0) {
            transactions.put(new JSONObject().put("type", "approve").put("tx", tx(eth, owner, address(source), nonce, BigInteger.ZERO,
                    FunctionEncoder.encode(new Function("approve", Arrays.asList(new Address(contract), new Uint256(sold)), Collections.emptyList())))));
            nonce = nonce.add(BigInteger.ONE);
        }
        transactions.put(new JSONObject().put("type", "swap").put("tx", tx(eth, owner, contract, nonce, ether ? sold : BigInteger.ZERO,
                FunctionEncoder.encode(new Function("swap", Arrays.asList(new Address(address(source)), new Address(address(destination)),
                        new Uint256(sold), new Uint256(bought), new Address(swap.getString("destinationAddress"))), Collections.emptyList())))));

        JSONObject summary = new JSONObject().put("sourceAsset", asset(source)).put("sourceAmount", sold.toString())
                .put("destinationAsset", asset(destination)).put("destinationAmount", bought.toString())
                .put("totleFee", new JSONObject().put("asset", asset(destination)).put("amount", fee.toString()))
                .put("partnerFee", new JSONObject().put("asset", asset(destination)).put("amount", "0"));
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("success", true).put("response", new JSONObject().put("summary", new JSONArray().put(summary))
                .put("transactions", transactions).put("expiration", new JSONObject().put("estimatedTimestamp", now + 90).put("estimatedTimeRemaining", 90)));
    }

    /**
     * A sent transaction to the swap contract (ETH ledger): the swap it names, refused unless it
     * asks no more than the rates give, the sold asset is paid or approved and held, and the
     * reserves cover the bought one. Other transactions are left to the ledger.
     */
    static void swap(JSONObject chain, String from, String to, BigInteger value, String data) throws Exception {
        String contract = totle.getString("contract");
        if (!to.equals(contract)) return;
        String source = Evm.address(data, 0), destination = Evm.address(data, 1), receiver = Evm.address(data, 4);
        BigInteger sold = Evm.word(data, 2), bought = Evm.word(data, 3);
        JSONObject tokens = chain.getJSONObject("tokens");
        JSONObject sourceToken = token(source), destinationToken = token(destination);
        if (sourceToken == null || destinationToken == null || bought.compareTo(price(sourceToken, destinationToken, sold)[0]) > 0) {
            throw new IllegalStateException("execution reverted: more than the rates give");
        }
        if (source.equals(Evm.ETHER) && !value.equals(sold)) throw new IllegalStateException("execution reverted: value is not the amount sold");
        JSONObject reserve = destination.equals(Evm.ETHER) ? chain : tokens.getJSONObject(destination);
        if (Evm.amount(reserve, "balances", contract).compareTo(bought) < 0) throw new IllegalStateException("execution reverted: reserves too low");
        if (!source.equals(Evm.ETHER)) Evm.transferFrom(chain, source, from, contract, contract, sold);
        Evm.move(chain, destination, contract, receiver, bought);
    }

    // the bought asset's units for the sold ones at the rate table, less the service's fee: {bought, fee}
    static BigInteger[] price(JSONObject source, JSONObject destination, BigInteger sold) throws Exception {
        BigInteger bought = new BigDecimal(sold).movePointLeft(source.getInt("decimals"))
                .multiply(rate(source)).divide(rate(destination), destination.getInt("decimals"), RoundingMode.DOWN)
                .movePointRight(destination.getInt("decimals")).toBigInteger();
        BigInteger fee = new BigDecimal(bought).multiply(new BigDecimal(totle.getString("fee"))).toBigInteger();
        return new BigInteger[] {bought.subtract(fee), fee};
    }

    static JSONObject token(String address) throws Exception {
        JSONArray tokens = totle.getJSONArray("tokens");
        for (int i = 0; i < tokens.length(); i++) {
            if (tokens.getJSONObject(i).getString("address").equalsIgnoreCase(address)) return tokens.getJSONObject(i);
        }
        return null;
    }

    static String address(JSONObject token) throws Exception { return token.getString("address").toLowerCase(); }

    static BigDecimal rate(JSONObject token) throws Exception { return new BigDecimal(totle.getJSONObject("rates").getString(address(token))); }

    static JSONObject asset(JSONObject token) throws Exception {
        return new JSONObject().put("address", token.getString("address")).put("symbol", token.getString("symbol")).put("decimals", token.get("decimals"));
    }

    static JSONObject tx(JSONObject eth, String from, String to, BigInteger nonce, BigInteger value, String data) throws Exception {
        return new JSONObject().put("from", from).put("to", to).put("value", value.toString()).put("data", data)
                .put("gasPrice", eth.getString("gasPrice")).put("gas", totle.getString("gas")).put("nonce", nonce.toString());
    }
}
