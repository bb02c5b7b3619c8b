/*
 * Static helpers that parse, check and format quantity strings using BigDecimal and BigInteger. On
 * bad input they return a fallback such as "0" or null instead of throwing. display and signed
 * format values for showing. positiveInt64 and positiveDecimal check values, and the multiply
 * helpers reuse them, so a product must pass the same bounds as a single value.
 */
package cn.telrenix.im.crystalgift.entity;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class BrickQuantity {
    /**
     * Upper bound for integer quantities, so any accepted value fits in a Java long.
     */
    private static final BigInteger MAX_INT64 = BigInteger.valueOf(Long.MAX_VALUE);

    private BrickQuantity() {
    }

    /**
     * Gives false for null, unparsable, zero or negative text; for example "0.00" has signum 0 and
     * gives false.
     */
    public static boolean isPositive(String value) {
        try {
            return value != null && new BigDecimal(value).signum() > 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Drops trailing zeros and avoids exponent form: "1.500" becomes "1.5" and "1E+2" becomes
     * "100". Null or unparsable text becomes "0".
     */
    public static String display(String value) {
        try {
            return value == null ? "0" : new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException ignored) {
            return "0";
        }
    }

    /**
     * Adds a plus sign only for values above zero: "3.0" gives "+3", while "-2" stays "-2".
     */
    public static String signed(String value) {
        String quantity = display(value);
        return isPositive(quantity) ? "+" + quantity : quantity;
    }

    /**
     * Returns the canonical integer text for values from 1 to Long.MAX_VALUE, else null; "007"
     * gives "7". Catching RuntimeException also covers null input and non-integers such as "1.5".
     */
    public static String positiveInt64(String value) {
        try {
            BigInteger quantity = new BigInteger(value);
            return quantity.signum() > 0 && quantity.compareTo(MAX_INT64) <= 0
                    ? quantity.toString()
                    : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Rejects non-positive counts first, then checks the exact BigInteger product against the
     * bound: a value of 5000000000000000000 times 2 gives null instead of wrapping around.
     */
    public static String multiplyPositiveInt64(String value, int count) {
        if (count <= 0) {
            return null;
        }
        String singleQuantity = positiveInt64(value);
        if (singleQuantity == null) {
            return null;
        }
        BigInteger total = new BigInteger(singleQuantity).multiply(BigInteger.valueOf(count));
        return total.compareTo(MAX_INT64) <= 0 ? total.toString() : null;
    }

    /**
     * Accepts only unsigned digits with an optional fraction (no sign, exponent or leading dot),
     * with at most 8 significant decimals and at most 9007199254740991 in 8-decimal units. It
     * returns the value with trailing zeros stripped ("1.50" gives "1.5"), else null.
     */
    public static String positiveDecimal(String value) {
        try {
            if (value == null || !value.matches("[0-9]+(\\.[0-9]+)?")) {
                return null;
            }
            BigDecimal quantity = new BigDecimal(value);
            // Shifts to 8-decimal units so the scale check can reject finer fractions:
            // "0.000000001" becomes 0.1, whose scale of 1 fails.
            BigDecimal minorQuantity = quantity.movePointRight(8);
            return quantity.signum() > 0
                    && minorQuantity.stripTrailingZeros().scale() <= 0
                    && minorQuantity.toBigIntegerExact().compareTo(BigInteger.valueOf(9_007_199_254_740_991L)) <= 0
                    ? quantity.stripTrailingZeros().toPlainString()
                    : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static String multiplyPositiveDecimal(String value, int count) {
        String singleQuantity = positiveDecimal(value);
        if (count <= 0 || singleQuantity == null) {
            return null;
        }
        BigDecimal total = new BigDecimal(singleQuantity)
                .multiply(BigDecimal.valueOf(count));
        // Re-checks the product, so the upper bound also applies to the total. toPlainString keeps
        // exponent form out, since the pattern would reject it; "0.5" times 3 gives "1.5".
        return positiveDecimal(total.toPlainString());
    }
}
