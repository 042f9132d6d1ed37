/*
 * A BigDecimal subclass whose only constructor parses a decimal string.
 */
package com.util.classes;

import java.math.BigDecimal;

public class Decimals extends BigDecimal {

    public Decimals(String value) {
        super(value);
    }
}
