package com.renvinia.android.util;

/**
 * A currency of the currency list: its ISO code, symbol and name. Two currencies with the same code
 * are equal.
 */
public class CLZCurrency {

    private final String mCurrencyCode;
    private final String mSymbol;
    private final String mName;

    public CLZCurrency(String currencyCode, String symbol, String name) {
        mCurrencyCode = currencyCode;
        mSymbol = symbol;
        mName = name;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CLZCurrency && mCurrencyCode.equals(((CLZCurrency) o).mCurrencyCode);
    }

    @Override
    public int hashCode() {
        return mCurrencyCode.hashCode();
    }
}
