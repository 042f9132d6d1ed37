/*
 * Validates a payment address for a given coin code using format checks only. isValid picks a
 * per-coin checker in Validator by an exact, case-sensitive code, and any code it does not list
 * goes to the Ethereum check. Each checker tests the whole string against one or more regular
 * expressions in turn and returns true on the first match. Exceptions, such as those from a null
 * address, end in false.
 */
package com.fensavik.crypto.bip21;

import android.util.Log;

/** 
* Validate payment addresses for
* BTC, BCH, ETH, XRP, XLM and more
*/ 
public class Bip21 {

  /**
   * A null coin makes the switch throw; the exception is caught and logged, and the method returns
   * false.
   */
  public static boolean isValid(String coin, String uri) {
    try {
      switch (coin) {
        case "BTC": return Validator.btc(uri);
        case "BCH": return Validator.bch(uri);
        case "LTC": return Validator.ltc(uri);
        case "XRP": return Validator.xrp(uri);
        case "XLM": return Validator.xlm(uri);
        case "SLP": return Validator.slp(uri);
        case "DGB": return Validator.dgb(uri);
        default: return Validator.eth(uri);
      }
    } catch (Exception e) { Log.e("::_Bip21", "isValid exception "+e.getMessage()); }
    return false;
  }

  public static class LTC {
    public static boolean ltcBip49(String uri) {
      String regex = "^[M][a-km-zA-HJ-NP-Z1-9]{26,33}$";
      // TODO: encode/decode/verify checksum
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }
  }

  public static class BTC {
    public static boolean btcBip84(String uri) {
      // String.matches must match the whole input, so even without a trailing anchor the address
      // must be exactly 42 characters long.
      String regex = "^[bc0-9a-z-A-Z]{42}";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }
  }

  static class Validator {
    public static boolean btc(String uri) {
      try {
        // Inputs shorter than two characters make substring throw, which returns false. Any input
        // starting with 0x or 0X is rejected before the length patterns are tried.
        if (uri.substring(0,2).equalsIgnoreCase("0x"))
          return false;
      } catch (Exception e) { return false; }
      // TODO encode/decode/verify checksum
      String regex = "^[0-9a-z-A-Z]{26,35}$";
      try {
        // For example, a 34-character alphanumeric address passes here, while a 42-character one
        // falls through to the next pattern.
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }

      // TODO encode/decode/verify checksum
      regex = "^[0-9a-z-A-Z]{42}$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }

      return false;
    }

    public static boolean bch(String uri) {
      // A leading 1 or 3 followed by 25 to 34 base58 characters gives legacy addresses of 26 to 35
      // characters.
      String bitcoinCash = "^([13][a-km-zA-HJ-NP-Z1-9]{25,34})";
      // TODO - only process 'cAddr', ignore 'MSAddr' (multisig)
      String bch_r1 =
        "^((bitcoincash:)?(q|p)[a-z0-9]{41})";
      String bch_r2= "^((BITCOINCASH:)?(Q|P)[A-Z0-9]{41})$";
      String bch_r3= "^((bitcoin-cash:)?(q|p|Q|P)[a-zA-Z0-9]{41})$";
      try {
        // The patterns are tried in order, and the first match returns true.
        if (uri.matches(bitcoinCash)) { return true; }
        if (uri.matches("^[bc0-9a-z-A-Z]{42}$")) { return true; }
        if (uri.matches(bch_r1)) { return true; }
        if (uri.matches(bch_r2)) { return true; }
        if (uri.matches(bch_r3)) { return true; }
      } catch (Exception e) { }
      return false;
    }

    public static boolean dgb(String uri) {
      // TODO encode/decode/verify checksum
      String regex = "^[0-9a-z-A-Z]{34}$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }

      // The dgb prefix plus 40 characters makes 43 characters in total.
      regex = "^dgb[0-9a-z-A-Z]{40}$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }

    public static boolean eth(String uri) {
      // A 0x prefix plus 40 hex digits makes 42 characters; the mixed-case checksum is not
      // verified.
      String regex = "^0x[0-9a-fA-F]{40}$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }

    public static boolean ltc(String uri) {
      // A leading L, M or 3 plus 26 to 33 base58 characters gives 27 to 34 characters.
      String regex = "^[LM3][a-km-zA-HJ-NP-Z1-9]{26,33}$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      // TODO: encode/decode/verify checksum
      regex = "^[ltc0-9a-z-A-Z]{43}$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }

    public static boolean slp(String uri) {
      // TODO encode/decode/verify checksum
      String regex = "^[simpleledger:0-9a-z-A-Z]{55}$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }

    public static boolean xrp(String uri) {
      // A leading r plus 31 to 35 characters gives 32 to 36 characters.
      String regex = "^[r][A-Za-z0-9]{31,35}";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }

    public static boolean xlm(String uri) {
      // A leading G plus 55 characters makes 56 characters in total.
      String regex = "^([G][A-KM-ZA-HJ-NP-Z1-9]{55})$";
      try {
        if (uri.matches(regex)) { return true; }
      } catch (Exception e) { }
      return false;
    }
  }
}
