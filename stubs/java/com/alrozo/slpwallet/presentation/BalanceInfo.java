package com.alrozo.slpwallet.presentation;

import java.math.BigDecimal;

/**
 * Stand-in for the SLP wallet SDK's BalanceInfo (outside code that no registry serves): one
 * balance as the wallet publishes it, a token or BCH (whose token id is empty), the amount in
 * whole units.
 */
public class BalanceInfo {

    private final String tokenId;
    private final BigDecimal amount;
    private final String ticker;
    private final String name;
    private final int decimals;

    public BalanceInfo(String tokenId, BigDecimal amount, String ticker, String name, int decimals) {
        this.tokenId = tokenId;
        this.amount = amount;
        this.ticker = ticker;
        this.name = name;
        this.decimals = decimals;
    }

    public String getTokenId() { return tokenId; }

    public BigDecimal getAmount() { return amount; }

    public String getTicker() { return ticker; }

    public String getName() { return name; }

    public int getDecimals() { return decimals; }
}
