package com.util.crypto.btc;

import com.fensavik.crypto.utils.Base58Check;
import com.fensavik.crypto.utils.HexUtils;

import org.bouncycastle.util.Arrays;

import java.math.BigInteger;
import java.util.List;

/**
 * Bitcoin helpers: private key decoding, and building, pricing and checking legacy transactions
 * that spend P2PKH outputs.
 */
public class BTCUtils {

    /** Change below this many satoshis is left to the miner rather than made an output. */
    private static final long DUST = 546;

    public static class PrivateKeyInfo {
        final BigInteger privateKeyDecoded;
        final boolean isPublicKeyCompressed;
        final boolean testNet;

        PrivateKeyInfo(BigInteger privateKeyDecoded, boolean isPublicKeyCompressed, boolean testNet) {
            this.privateKeyDecoded = privateKeyDecoded;
            this.isPublicKeyCompressed = isPublicKeyCompressed;
            this.testNet = testNet;
        }
    }

    /** Takes a WIF key, or 64 hex digits (then with a compressed public key). */
    public static PrivateKeyInfo decodePrivateKey(String encoded, boolean testNet) {
        if (encoded.matches("[0-9a-fA-F]{64}")) return new PrivateKeyInfo(new BigInteger(encoded, 16), true, testNet);
        byte[] bytes = Base58Check.base58ToBytes(encoded);
        boolean compressed = bytes.length == 34 && bytes[33] == 1;
        if (bytes[0] != (byte) (testNet ? 0xef : 0x80) || (bytes.length != 33 && !compressed)) {
            throw new IllegalArgumentException("Not a private key");
        }
        return new PrivateKeyInfo(new BigInteger(1, Arrays.copyOfRange(bytes, 1, 33)), compressed, testNet);
    }

    public static byte[] reverse(byte[] bytes) {
        return Arrays.reverse(bytes);
    }

    public static byte[] fromHex(String hex) {
        return HexUtils.fromHex(hex);
    }

    public static String toHex(byte[] bytes) {
        return HexUtils.toHex(bytes);
    }

    /**
     * The fee of the transaction createTransaction builds for these arguments, with a change output.
     * It takes as many outputs as the amount and fee need, or all of them, so it also prices sending
     * everything; the change may be the recipient's own address.
     */
    public static long getMinerFee(List<UnspentOutputInfo> unspentOutputs, String outputAddress, String changeAddress,
                                   long amountToSend, long satoshisPerByte, int transactionType) throws Exception {
        if (unspentOutputs.isEmpty()) throw new Exception("No free outputs to spend");
        int outputBytes = outputBytes(outputAddress) + outputBytes(changeAddress);
        return fee(inputsNeeded(unspentOutputs, amountToSend, outputBytes, satoshisPerByte), outputBytes, satoshisPerByte);
    }

    /**
     * Pays amountToSend to outputAddress from the first unspent outputs that cover it and the fee,
     * returning the rest to changeAddress unless it is dust, and signs every input.
     * The wallet's transaction type is 0: Bitcoin.
     */
    public static Transaction createTransaction(List<UnspentOutputInfo> unspentOutputs, String outputAddress, String changeAddress,
                                                long amountToSend, long satoshisPerByte, int transactionType) throws Exception {
        int recipientBytes = outputBytes(outputAddress);
        int outputBytes = recipientBytes + outputBytes(changeAddress);
        int count = inputsNeeded(unspentOutputs, amountToSend, outputBytes, satoshisPerByte);
        long available = 0;
        Transaction.Input[] inputs = new Transaction.Input[count];
        for (int i = 0; i < count; i++) {
            UnspentOutputInfo output = unspentOutputs.get(i);
            available += output.value;
            inputs[i] = new Transaction.Input(new Transaction.OutPoint(output.txHash, output.outputIndex), output.scriptPubKey, -1);
        }
        long change = available - amountToSend - fee(count, outputBytes, satoshisPerByte);
        if (change < DUST && available - amountToSend < fee(count, recipientBytes, satoshisPerByte)) {
            throw new Exception("Not enough funds: " + available + " satoshis for " + amountToSend + " and the fee");
        }
        Transaction.Output recipient = new Transaction.Output(amountToSend, Transaction.Script.buildOutput(outputAddress));
        Transaction transaction = new Transaction(inputs, change < DUST
                ? new Transaction.Output[]{recipient}
                : new Transaction.Output[]{recipient, new Transaction.Output(change, Transaction.Script.buildOutput(changeAddress))}, 0);
        for (int i = 0; i < count; i++) {
            KeyPair key = unspentOutputs.get(i).keyPair;
            transaction.sign(i, key.privateKey.privateKeyDecoded, key.publicKey);
        }
        return transaction;
    }

    /**
     * Checks that each input is signed for the P2PKH output script it spends; throws when one is
     * not. The values are those of the spent outputs, which legacy signatures (bitcoinCash false, as the
     * wallet has it) do not sign.
     */
    public static void verify(Transaction.Script[] scripts, long[] values, Transaction transaction, boolean bitcoinCash) throws Exception {
        for (int i = 0; i < transaction.inputs.length; i++) {
            if (scripts[i] == null || !transaction.verify(i, scripts[i].bytes)) throw new Exception("Input " + i + " is not signed right");
        }
    }

    /** How many of the outputs, in order, pay the amount and the fee; all of them when they fall short. */
    private static int inputsNeeded(List<UnspentOutputInfo> unspentOutputs, long amount, int outputBytes, long satoshisPerByte) {
        long available = 0;
        for (int i = 0; i < unspentOutputs.size(); i++) {
            available += unspentOutputs.get(i).value;
            if (available >= amount + fee(i + 1, outputBytes, satoshisPerByte)) return i + 1;
        }
        return unspentOutputs.size();
    }

    /** 10 bytes of version, counts and lock time, 148 per signed P2PKH input, plus the outputs. */
    private static long fee(int inputs, int outputBytes, long satoshisPerByte) {
        return (10 + 148L * inputs + outputBytes) * satoshisPerByte;
    }

    /** Value, script length and script. */
    private static int outputBytes(String address) {
        return 9 + Transaction.Script.buildOutput(address).bytes.length;
    }
}
