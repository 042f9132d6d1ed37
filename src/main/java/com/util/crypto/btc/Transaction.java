package com.util.crypto.btc;

import com.fensavik.crypto.utils.Base58Check;
import com.fensavik.crypto.utils.SHA256;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.Arrays;
import org.web3j.crypto.ECDSASignature;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Sign;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * A legacy (version 1) Bitcoin transaction: its serialisation, and the P2PKH signature of each input
 * over its SIGHASH_ALL hash.
 */
public class Transaction {

    private static final int SIGHASH_ALL = 1;
    private static final ECDomainParameters CURVE = new ECDomainParameters(
            Sign.CURVE_PARAMS.getCurve(), Sign.CURVE_PARAMS.getG(), Sign.CURVE_PARAMS.getN(), Sign.CURVE_PARAMS.getH());

    public final Input[] inputs;
    public final Output[] outputs;
    public final int lockTime;

    public Transaction(Input[] inputs, Output[] outputs, int lockTime) {
        this.inputs = inputs;
        this.outputs = outputs;
        this.lockTime = lockTime;
    }

    /** The previous output an input spends; the hash is the txid in its usual (display) order. */
    public static class OutPoint {
        public final byte[] hash;
        public final int index;

        public OutPoint(byte[] hash, int index) {
            this.hash = hash;
            this.index = index;
        }
    }

    /** The script is the spent output's script until the input is signed, then its signature script. */
    public static class Input {
        public final OutPoint outPoint;
        public Script script;
        public final int sequence;

        public Input(OutPoint outPoint, Script script, int sequence) {
            this.outPoint = outPoint;
            this.script = script;
            this.sequence = sequence;
        }
    }

    public static class Output {
        public final long value;
        public final Script script;

        public Output(long value, Script script) {
            this.value = value;
            this.script = script;
        }
    }

    public static class Script {
        public final byte[] bytes;

        public Script(byte[] bytes) {
            this.bytes = bytes;
        }

        /** The output script paying an address: P2PKH, P2SH or segwit (bech32/bech32m). */
        public static Script buildOutput(String address) {
            byte[] segwit = Address.segwitScript(address);
            if (segwit != null) return new Script(segwit);
            byte[] bytes = Base58Check.base58ToBytes(address);
            if (bytes.length != 21) throw new IllegalArgumentException("Bad address: " + address);
            byte[] hash = Arrays.copyOfRange(bytes, 1, 21);
            switch (bytes[0]) {
                case 0x00:
                case 0x6f:
                    return payToPublicKeyHash(hash);
                case 0x05:
                case (byte) 0xc4:
                    // OP_HASH160 <hash> OP_EQUAL
                    return new Script(Arrays.concatenate(new byte[]{(byte) 0xa9, 20}, hash, new byte[]{(byte) 0x87}));
                default:
                    throw new IllegalArgumentException("Not a Bitcoin address: " + address);
            }
        }

        /** OP_DUP OP_HASH160 <hash> OP_EQUALVERIFY OP_CHECKSIG */
        private static Script payToPublicKeyHash(byte[] hash) {
            return new Script(Arrays.concatenate(new byte[]{0x76, (byte) 0xa9, 20}, hash, new byte[]{(byte) 0x88, (byte) 0xac}));
        }
    }

    public byte[] getBytes() {
        return serialize(-1, null);
    }

    /** Signs an input with a key whose public key its current (spent output's) script pays. */
    protected void sign(int index, BigInteger privateKey, byte[] publicKey) {
        ECDSASignature signature = ECKeyPair.create(privateKey).sign(hashForSignature(index, inputs[index].script.bytes));
        byte[] der;
        try {
            der = new DERSequence(new ASN1Integer[]{new ASN1Integer(signature.r), new ASN1Integer(signature.s)}).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        byte[] push = Arrays.append(der, (byte) SIGHASH_ALL);
        inputs[index].script = new Script(Arrays.concatenate(
                Arrays.prepend(push, (byte) push.length), Arrays.prepend(publicKey, (byte) publicKey.length)));
    }

    /** Whether an input's signature script signs it for the given P2PKH output script. */
    boolean verify(int index, byte[] scriptPubKey) {
        try {
            byte[] script = inputs[index].script.bytes;
            byte[] signature = Arrays.copyOfRange(script, 1, 1 + script[0]);
            byte[] publicKey = Arrays.copyOfRange(script, 2 + script[0], script.length);
            if (script[1 + script[0]] != publicKey.length || signature[signature.length - 1] != SIGHASH_ALL) return false;
            if (!Arrays.areEqual(scriptPubKey, Script.payToPublicKeyHash(Hash.sha256hash160(publicKey)).bytes)) return false;
            ASN1Sequence sequence = ASN1Sequence.getInstance(Arrays.copyOf(signature, signature.length - 1));
            ECDSASigner signer = new ECDSASigner();
            signer.init(false, new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), CURVE));
            return signer.verifySignature(hashForSignature(index, scriptPubKey),
                    ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue(), ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue());
        } catch (Exception e) {
            return false;
        }
    }

    /** Double SHA-256 of the transaction with this input's script replaced and the others empty. */
    private byte[] hashForSignature(int index, byte[] script) {
        byte[] bytes = serialize(index, script);
        return SHA256.sha256(SHA256.sha256(Arrays.concatenate(bytes, new byte[]{SIGHASH_ALL, 0, 0, 0})));
    }

    /** With index -1 the transaction as it is, else as signed for that input. */
    private byte[] serialize(int index, byte[] script) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 1);
        writeVarInt(out, inputs.length);
        for (int i = 0; i < inputs.length; i++) {
            Input input = inputs[i];
            byte[] hash = Arrays.reverse(input.outPoint.hash);
            out.write(hash, 0, hash.length);
            writeInt(out, input.outPoint.index);
            writeScript(out, index < 0 ? input.script.bytes : i == index ? script : new byte[0]);
            writeInt(out, input.sequence);
        }
        writeVarInt(out, outputs.length);
        for (Output output : outputs) {
            writeInt(out, (int) output.value);
            writeInt(out, (int) (output.value >>> 32));
            writeScript(out, output.script.bytes);
        }
        writeInt(out, lockTime);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) out.write(value >>> 8 * i);
    }

    private static void writeVarInt(ByteArrayOutputStream out, int value) {
        if (value < 0xfd) {
            out.write(value);
        } else {
            out.write(0xfd);
            out.write(value);
            out.write(value >>> 8);
        }
    }

    private static void writeScript(ByteArrayOutputStream out, byte[] script) {
        writeVarInt(out, script.length);
        out.write(script, 0, script.length);
    }
}
