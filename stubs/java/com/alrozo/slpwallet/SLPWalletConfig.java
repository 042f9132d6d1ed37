package com.alrozo.slpwallet;

/**
 * Stand-in for the SLP wallet SDK's SLPWalletConfig (outside code that no registry serves): the
 * key sent with every request to the SLP REST service.
 */
public class SLPWalletConfig {

    static volatile String restAPIKey;

    public static void setRestAPIKey(String key) {
        restAPIKey = key;
    }
}
