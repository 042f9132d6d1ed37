package com.fensavik.crypto.bip16;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 Bip16 - P2SH - Pay to Script Hash
 Wraps the given script bytes as OP_HASH160 <bytes> OP_EQUAL
 */
public class Bip16
{
  public static final byte OP_EQUAL = (byte)0x87;
  public static final byte OP_HASH160 = (byte)0xa9;
  public static final byte OP_PUSHDATA1 = (byte)0x4c;
  public static final byte OP_PUSHDATA2 = (byte)0x4d;
  public static final byte OP_PUSHDATA4 = (byte)0x4e;

  /*
   Append OP_HASH160, the length-prefixed script bytes and OP_EQUAL
   to the given stream; returns null on failure.
   */
  public static ByteArrayOutputStream getScriptHashAddress(byte[] scriptHex,
    ByteArrayOutputStream scriptPubKey) {
    try {
      // The opcodes go out in script order: OP_HASH160, then the length-prefixed bytes, then
      // OP_EQUAL. A null stream throws here and the method returns null. A null scriptHex is
      // caught inside writeBytes, so the result then holds only the two opcodes.
      scriptPubKey.write(OP_HASH160);
      writeBytes(scriptHex,scriptPubKey);
      scriptPubKey.write(OP_EQUAL);

    } catch (Exception e) { return null; }

    return scriptPubKey;
  }

  /* Add bytes to outputstream, preceded by a length prefix */
  private static void writeBytes(byte[] bytes, ByteArrayOutputStream scriptOut) {
    try {
      // Lengths under 76 (0x4c, the OP_PUSHDATA1 value) are written as one length byte with no
      // opcode; for example, 20 bytes get the prefix 0x14.
      if (bytes.length < 76)
        scriptOut.write(bytes.length);
      else if (bytes.length < 255) {
        // The push opcode always comes before the length.
        scriptOut.write(OP_PUSHDATA1);
        scriptOut.write(bytes.length);
      } else if (bytes.length < 65535) {
        scriptOut.write(OP_PUSHDATA2);
        scriptOut.write(bytes.length);
        scriptOut.write(bytes.length >> 8);
      } else {
        scriptOut.write(OP_PUSHDATA4);
        scriptOut.write(bytes.length);
        scriptOut.write(bytes.length >> 8);
        scriptOut.write(bytes.length >> 16);
        scriptOut.write(bytes.length >> 24);
      }
      scriptOut.write(bytes);
    } catch (Exception e) { Log.e("", "::_ Bip16 writeBytes exception "+e.toString()); }
  }
}
