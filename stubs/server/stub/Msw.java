package stub;

import org.json.JSONObject;

import java.math.BigInteger;

/**
 * The smart wallet's vault contract on the ETH ledger (state "msw"): its read call
 * balances(holder, token) answers what the holder keeps in the vault of that token (the zero
 * address for ether), from the vault's book of deposits. It has no routes of its own: the ETH
 * JSON-RPC route (Evm) hands it the calls to its address.
 */
class Msw {

    static final String CONTRACT = "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af", BALANCES = "c23f001f";

    static JSONObject msw;

    static void routes(Server server) throws Exception {
        msw = server.state.getJSONObject("msw");
    }

    static String call(String data) throws Exception {
        if (!data.startsWith(BALANCES)) throw new IllegalStateException("execution reverted: unknown call " + data.substring(0, Math.min(8, data.length())));
        JSONObject holder = msw.getJSONObject("deposits").optJSONObject(Evm.address(data, 0));
        return Evm.word(holder == null ? BigInteger.ZERO : Evm.amount(holder, null, Evm.address(data, 1)));
    }
}
