package stub;

import org.bitcoinj.core.Bech32;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.crypto.MnemonicCode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.utils.Numeric;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;

/**
 * The Cardano wallet server the app calls at a fixed address (setting cardano.server, pointed
 * here): /restore makes a wallet from the 12 words it is sent (its id from their BIP39 seed),
 * /accounts answers its first account and address, /balance (see Chains) its ADA from the
 * "ada" ledger of state "ledgers"; restored wallets are kept in that ledger's "wallets".
 */
class Cardano {

    static void routes(Server server) throws Exception {
        JSONObject wallets = server.state.getJSONObject("ledgers").getJSONObject("ada").getJSONObject("wallets");

        server.route("POST", "/restore", request -> {
            java.util.List<String> words = Arrays.asList(request.json().getString("mnemonic").trim().split("\\s+"));
            MnemonicCode.INSTANCE.check(words);
            byte[] seed = Sha256Hash.hash(MnemonicCode.toSeed(words, ""));
            String walletId = Numeric.toHexStringNoPrefix(seed).substring(0, 40);
            if (wallets.has(walletId)) {
                return Server.Response.json(new JSONObject().put("status", "error")
                        .put("diagnostic", new JSONObject().put("walletId", walletId)).put("message", "wallet already exists"));
            }
            // an enterprise address (header 0x61) on the first 28 bytes of the seed's hash
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(0x61);
            payload.write(seed, 0, 28);
            wallets.put(walletId, Bech32.encode("addr", bits(payload.toByteArray())));
            return Server.Response.json(new JSONObject().put("status", "success").put("data", new JSONObject().put("id", walletId)));
        });

        server.route("POST", "/accounts", request -> {
            String address = wallets.optString(request.json().getString("walletId"), null);
            if (address == null) return Server.Response.json(new JSONObject().put("status", "error").put("message", "no such wallet"));
            return Server.Response.json(new JSONObject().put("status", "success").put("data", new JSONArray().put(new JSONObject()
                    .put("index", "2147483648").put("addresses", new JSONArray().put(new JSONObject().put("id", address))))));
        });
    }

    // a wallet's ADA, as the bare number the app reads
    static Server.Response balance(JSONObject ledgers, String walletId) throws Exception {
        String address = ledgers.getJSONObject("ada").getJSONObject("wallets").optString(walletId, null);
        if (address == null) return Server.Response.error(404, "no such wallet");
        BigDecimal ada = Chains.balance(ledgers, "ada", address, null);
        return new Server.Response(200, "application/json", ada.toPlainString().getBytes());
    }

    // 8-bit bytes as the 5-bit groups Bech32 encodes
    static byte[] bits(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0, count = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            count += 8;
            while (count >= 5) { out.write((buffer >> (count - 5)) & 31); count -= 5; }
        }
        if (count > 0) out.write((buffer << (5 - count)) & 31);
        return out.toByteArray();
    }
}
