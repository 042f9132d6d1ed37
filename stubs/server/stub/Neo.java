package stub;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Sha256Hash;
import org.json.JSONObject;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.RIPEMD160Digest;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * The NEO key server (node.neo.coinnode.example): derives a NEO key from the 12 words it is sent
 * (BIP39 seed, BIP44 path m/44'/888'/0'/0/0, the key used on NEO's curve secp256r1) and answers
 * the private key (WIF), the compressed public key and the address. Also the wallet backend's
 * GAS claim for a key (ledger "neo" of state "ledgers").
 */
class Neo {

    static void routes(Server server) {
        // {seed: "w1 w2 … w12"} → {neo: {privateKey, publicKey, address}}
        server.route("POST", "/generate", request -> {
            String[] words = request.json().getString("seed").trim().split("\\s+");
            MnemonicCode.INSTANCE.check(Arrays.asList(words));
            DeterministicKey key = HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(Arrays.asList(words), ""));
            for (ChildNumber step : new ChildNumber[]{new ChildNumber(44, true), new ChildNumber(888, true), ChildNumber.ZERO_HARDENED, ChildNumber.ZERO, ChildNumber.ZERO}) {
                key = HDKeyDerivation.deriveChildKey(key, step);
            }
            byte[] secret = Numeric.toBytesPadded(key.getPrivKey(), 32);
            X9ECParameters curve = CustomNamedCurves.getByName("secp256r1");
            byte[] publicKey = curve.getG().multiply(new BigInteger(1, secret)).normalize().getEncoded(true);
            return Server.Response.json(new JSONObject().put("neo", new JSONObject()
                    .put("privateKey", Base58.encodeChecked(0x80, concat(secret, new byte[]{1})))
                    .put("publicKey", Numeric.toHexStringNoPrefix(publicKey))
                    .put("address", address(publicKey))));
        });

        // {privateKey}: the GAS the key's address may claim (ledger "neo", "unclaimed") becomes a
        // transfer to it; the txid is the SHA-256 of the request and the ledger's length
        server.route("POST", "/transaction/NEO/collectGas", request -> {
            String address = addressOf(request.json().getString("privateKey"));
            JSONObject neo = server.state.getJSONObject("ledgers").getJSONObject("neo");
            String unclaimed = neo.getJSONObject("unclaimed").optString(address, "0");
            if (new java.math.BigDecimal(unclaimed).signum() <= 0) return Server.Response.json(new JSONObject().put("error", "No GAS to claim"));
            String txid = Numeric.toHexStringNoPrefix(Sha256Hash.hash((request.body + neo.getJSONArray("txs").length()).getBytes()));
            neo.getJSONArray("txs").put(new JSONObject().put("txid", txid).put("from", "claim").put("to", address).put("amount", unclaimed)
                    .put("asset", "GAS").put("time", java.time.Instant.now().toString()));
            neo.getJSONObject("unclaimed").put(address, "0");
            return Server.Response.json(new JSONObject().put("result", true).put("txid", txid));
        });
    }

    // the address of a WIF private key (0x80, key, 0x01, check)
    static String addressOf(String wif) {
        byte[] secret = java.util.Arrays.copyOfRange(Base58.decodeChecked(wif), 1, 33);
        return address(CustomNamedCurves.getByName("secp256r1").getG().multiply(new BigInteger(1, secret)).normalize().getEncoded(true));
    }

    // the address of a key's verification script (PUSH21 key, CHECKSIG): version 0x17 + RIPEMD-160(SHA-256(script))
    static String address(byte[] publicKey) {
        byte[] script = concat(new byte[]{0x21}, publicKey, new byte[]{(byte) 0xac});
        RIPEMD160Digest ripemd = new RIPEMD160Digest();
        byte[] sha = Sha256Hash.hash(script), hash = new byte[20];
        ripemd.update(sha, 0, sha.length);
        ripemd.doFinal(hash, 0);
        return Base58.encodeChecked(0x17, hash);
    }

    // Base58 with a 4-byte double SHA-256 check
    static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) { System.arraycopy(part, 0, all, at, part.length); at += part.length; }
        return all;
    }
}
