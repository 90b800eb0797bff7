package com.lanranex.ecoa10;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Currencies by ISO 4217 alphabetic code. The numeric code and the number of minor units come
 * from the platform's currency data.
 */
public enum Currency {
    EUR, USD, GBP, CHF, JPY, SEK, NOK, DKK, PLN, CZK, HUF, RON, BGN, ISK, TRY, RUB,
    CAD, AUD, NZD, CNY, HKD, SGD, KRW, INR, AED, SAR, ILS, ZAR, MXN, BRL, ARS, CLP, COP, MAD;

    public int getNumericCode() {
        return java.util.Currency.getInstance(name()).getNumericCode();
    }

    /**
     * @param numericCode ISO 4217 numeric code, e.g. 978
     * @return the currency, or null if the code is not listed
     */
    public static Currency getCurrency(int numericCode) {
        for (Currency currency : values()) {
            if (currency.getNumericCode() == numericCode) {
                return currency;
            }
        }
        return null;
    }

    /**
     * Formats an amount given in minor units with a decimal comma and the alphabetic code, e.g.
     * 1250 in EUR gives "12,50 EUR" and 1250 in JPY gives "1250 JPY".
     */
    public String getFormattedAmount(BigInteger minorUnits) {
        int digits = Math.max(0, java.util.Currency.getInstance(name()).getDefaultFractionDigits());
        return new BigDecimal(minorUnits, digits).toPlainString().replace('.', ',') + " " + name();
    }
}
