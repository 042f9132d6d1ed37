package com.alrozo.slpwallet;

/**
 * Stand-in for the SLP wallet SDK's Network (outside code that no registry serves): the network a
 * wallet is on, with the CashAddr prefixes of its BCH and SLP addresses.
 */
public enum Network {

    MAIN("bitcoincash", "simpleledger");

    final String bchPrefix;
    final String slpPrefix;

    Network(String bchPrefix, String slpPrefix) {
        this.bchPrefix = bchPrefix;
        this.slpPrefix = slpPrefix;
    }
}
