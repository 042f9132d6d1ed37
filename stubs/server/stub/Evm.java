package stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.Iterator;

/**
 * The Ethereum-style chains (ETH with its tokens, BSC, GoChain) as plain ledgers behind one
 * JSON-RPC route: the chain is chosen by the host name asked. A sent raw transaction is decoded
 * and its sender recovered (web3j), checked against the chain id, nonce and balance, then its
 * value (or token transfer/approve, a swap contract's swap(), or a call to the swap service's or
 * the Pay contract, which Totle and Pay apply) is applied and its hash, the Keccak-256 of its
 * bytes, answered.
 */
class Evm {

    static final String ETHER = "0x0000000000000000000000000000000000000000";

    static final String BALANCE_OF = "70a08231", ALLOWANCE = "dd62ed3e", DECIMALS = "313ce567", TRANSFER = "a9059cbb", APPROVE = "095ea7b3",
            SWAP = Hash.sha3String("swap()").substring(2, 10);

    static void routes(Server server) {
        server.route("POST", "/", request -> {
            JSONObject chain = chain(server.state, request.host);
            if (chain == null) return Server.Response.error(404, "no chain at " + request.host);
            JSONObject call = new JSONObject(request.body);
            JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", call.opt("id"));
            try {
                reply.put("result", answer(chain, call.getString("method"), call.optJSONArray("params")));
            } catch (IllegalStateException refused) {
                reply.put("error", new JSONObject().put("code", -32000).put("message", refused.getMessage()));
            }
            return Server.Response.json(reply);
        });
    }

    static JSONObject chain(JSONObject state, String host) throws Exception {
        JSONObject chains = state.getJSONObject("evm");
        for (Iterator<String> names = chains.keys(); names.hasNext(); ) {
            JSONObject chain = chains.getJSONObject(names.next());
            if (chain.getJSONArray("hosts").toString().contains("\"" + host + "\"")) return chain;
        }
        return null;
    }

    static Object answer(JSONObject chain, String method, JSONArray params) throws Exception {
        if (method.equals("eth_call") && Pay.handles(params.getJSONObject(0))) return Pay.call(params.getJSONObject(0));
        switch (method) {
            case "eth_chainId": case "net_version":
                return method.equals("net_version") ? String.valueOf(chain.getLong("chainId")) : hex(BigInteger.valueOf(chain.getLong("chainId")));
            case "eth_gasPrice":
                return hex(new BigInteger(chain.getString("gasPrice")));
            case "eth_getBalance":
                return hex(amount(chain, "balances", params.getString(0)));
            case "eth_getTransactionCount":
                return hex(amount(chain, "nonces", params.getString(0)));
            case "eth_call":
                return call(chain, params.getJSONObject(0));
            case "eth_sendRawTransaction":
                return send(chain, params.getString(0));
            default:
                throw new IllegalStateException("method not supported: " + method);
        }
    }

    // the token contracts' read calls
    static String call(JSONObject chain, JSONObject call) throws Exception {
        String token = call.getString("to").toLowerCase();
        String data = Numeric.cleanHexPrefix(call.optString("data", call.optString("input")));
        String selector = data.length() >= 8 ? data.substring(0, 8) : "";
        JSONObject tokens = chain.getJSONObject("tokens");
        if (!tokens.has(token)) throw new IllegalStateException("execution reverted: no contract at " + token);
        switch (selector) {
            case BALANCE_OF:
                return word(amount(tokens.getJSONObject(token), "balances", address(data, 0)));
            case ALLOWANCE:
                return word(amount(allowances(tokens.getJSONObject(token), address(data, 0)), null, address(data, 1)));
            case DECIMALS:
                return word(BigInteger.valueOf(tokens.getJSONObject(token).getInt("decimals")));
            default:
                throw new IllegalStateException("execution reverted: unknown call " + selector);
        }
    }

    static String send(JSONObject chain, String raw) throws Exception {
        RawTransaction decoded = TransactionDecoder.decode(raw);
        if (!(decoded instanceof SignedRawTransaction)) throw new IllegalStateException("transaction is not signed");
        SignedRawTransaction tx = (SignedRawTransaction) decoded;
        Long chainId = tx.getChainId();
        if (chainId != null && chainId != chain.getLong("chainId")) throw new IllegalStateException("invalid chain id " + chainId);
        String from = tx.getFrom().toLowerCase();
        if (!tx.getNonce().equals(amount(chain, "nonces", from))) throw new IllegalStateException("nonce too low: expected " + amount(chain, "nonces", from));

        BigInteger cost = tx.getValue().add(tx.getGasPrice().multiply(tx.getGasLimit()));
        if (amount(chain, "balances", from).compareTo(cost) < 0) throw new IllegalStateException("insufficient funds for gas * price + value");

        String to = tx.getTo().toLowerCase();
        String data = Numeric.cleanHexPrefix(tx.getData() == null ? "" : tx.getData());
        String hash = Numeric.toHexString(Hash.sha3(Numeric.hexStringToByteArray(raw)));
        String token = null;
        if (data.startsWith(TRANSFER) || data.startsWith(APPROVE)) {
            JSONObject contract = chain.getJSONObject("tokens").optJSONObject(to);
            if (contract == null) throw new IllegalStateException("execution reverted: no contract at " + to);
            BigInteger units = new BigInteger(data.substring(8 + 64, 8 + 128), 16);
            if (data.startsWith(TRANSFER)) {
                if (amount(contract, "balances", from).compareTo(units) < 0) throw new IllegalStateException("execution reverted: transfer amount exceeds balance");
                add(contract, "balances", from, units.negate());
                add(contract, "balances", address(data, 0), units);
                token = to; // recorded as the token's transfer; an approval, as a call to the token
            } else {
                allowances(contract, from).put(address(data, 0), units.toString());
            }
        } else if (data.startsWith(SWAP)) {
            swap(chain, to, from);
        }
        Totle.swap(chain, from, to, tx.getValue(), data);
        Pay.send(chain, from, to, tx.getValue(), data, hash);
        add(chain, "balances", from, cost.negate());
        add(chain, "balances", to, tx.getValue());
        add(chain, "nonces", from, BigInteger.ONE);

        chain.getJSONArray("txs").put(new JSONObject().put("hash", hash).put("from", from).put("to", token != null ? address(data, 0) : to)
                .put("value", token != null ? new BigInteger(data.substring(72, 136), 16).toString() : tx.getValue().toString())
                .put("token", token == null ? "" : token).put("input", "0x" + data)
                .put("gasPrice", tx.getGasPrice().toString()).put("gas", tx.getGasLimit().toString())
                .put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)));
        return hash;
    }

    // swap() on a swap contract (chain "swaps": contract → {take, give}, two token contracts): as
    // many of the caller's "take" tokens as it allowed the contract move to the contract, which
    // pays the same number of its "give" tokens back
    static void swap(JSONObject chain, String contract, String caller) throws Exception {
        JSONObject swap = chain.has("swaps") ? chain.getJSONObject("swaps").optJSONObject(contract) : null;
        if (swap == null) throw new IllegalStateException("execution reverted: no swap at " + contract);
        JSONObject take = chain.getJSONObject("tokens").getJSONObject(swap.getString("take")), give = chain.getJSONObject("tokens").getJSONObject(swap.getString("give"));
        BigInteger units = amount(allowances(take, caller), null, contract).min(amount(take, "balances", caller));
        if (units.signum() == 0 || amount(give, "balances", contract).compareTo(units) < 0) throw new IllegalStateException("execution reverted: nothing to swap");
        transferFrom(chain, swap.getString("take"), caller, contract, contract, units);
        move(chain, swap.getString("give"), contract, caller, units);
    }

    // ETH (ETHER) or a token between two holders of the ledger (from null: only to)
    static void move(JSONObject chain, String token, String from, String to, BigInteger amount) throws Exception {
        JSONObject holder = token.equals(ETHER) ? chain : chain.getJSONObject("tokens").getJSONObject(token);
        if (from != null) add(holder, "balances", from, amount.negate());
        add(holder, "balances", to, amount);
    }

    // a token's transferFrom by a spender: units of the owner's, within the allowance given to the spender, to an address
    static void transferFrom(JSONObject chain, String token, String owner, String spender, String to, BigInteger units) throws Exception {
        JSONObject contract = chain.getJSONObject("tokens").getJSONObject(token), allowed = allowances(contract, owner);
        if (amount(allowed, null, spender).compareTo(units) < 0) throw new IllegalStateException("execution reverted: allowance too low");
        if (amount(contract, "balances", owner).compareTo(units) < 0) throw new IllegalStateException("execution reverted: balance too low");
        allowed.put(spender, amount(allowed, null, spender).subtract(units).toString());
        add(contract, "balances", owner, units.negate());
        add(contract, "balances", to, units);
    }

    // the n-th 32-byte argument of a call as an address
    static String address(String data, int n) {
        return "0x" + data.substring(8 + 64 * n + 24, 8 + 64 * (n + 1)).toLowerCase();
    }

    // the n-th 32-byte argument of a call as a number
    static BigInteger word(String data, int n) {
        return new BigInteger(data.substring(8 + 64 * n, 8 + 64 * (n + 1)), 16);
    }

    static JSONObject allowances(JSONObject token, String owner) throws Exception {
        JSONObject all = token.optJSONObject("allowances");
        if (all == null) token.put("allowances", all = new JSONObject());
        if (!all.has(owner)) all.put(owner, new JSONObject());
        return all.getJSONObject(owner);
    }

    static BigInteger amount(JSONObject holder, String table, String address) throws Exception {
        JSONObject amounts = table == null ? holder : holder.optJSONObject(table);
        return amounts == null ? BigInteger.ZERO : new BigInteger(amounts.optString(address.toLowerCase(), "0"));
    }

    static void add(JSONObject holder, String table, String address, BigInteger delta) throws Exception {
        if (!holder.has(table)) holder.put(table, new JSONObject());
        holder.getJSONObject(table).put(address.toLowerCase(), amount(holder, table, address).add(delta).toString());
    }

    static String hex(BigInteger value) { return Numeric.toHexStringWithPrefix(value); }

    static String word(BigInteger value) { return Numeric.toHexStringWithPrefixZeroPadded(value, 64); }
}
