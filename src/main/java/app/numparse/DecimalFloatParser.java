package app.numparse;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns decimal digits and a power of ten into the nearest float, ties to even.
 */
class DecimalFloatParser extends DecimalParserBase {

    /**
     * digits * 10^exponent; when digits were truncated, every digit is read again from str.
     */
    static float valueOf(CharSequence str, int offset, int end, long digits, int exponent, boolean truncated) {
        BigInteger mantissa = truncated? allDigits(str, offset, end): new BigInteger(Long.toUnsignedString(digits));
        // 0.31 > log10(2), so below this bound the value is under 10^-46, less than half the
        // smallest float.
        if (mantissa.signum() == 0 || mantissa.bitLength() * 31 / 100 + exponent < -46)
            return 0f;
        if (exponent > 39)
            return Float.POSITIVE_INFINITY;
        if (exponent >= 0)
            return HexFloatParser.toFloat(mantissa.multiply(BigInteger.TEN.pow(exponent)), 0, false);
        // The quotient keeps at least 26 bits; the remainder tells whether anything was dropped.
        BigInteger divisor = BigInteger.TEN.pow(-exponent);
        int scale = Math.max(0, divisor.bitLength() - mantissa.bitLength() + 26);
        BigInteger[] quotientAndRemainder = mantissa.shiftLeft(scale).divideAndRemainder(divisor);
        return HexFloatParser.toFloat(quotientAndRemainder[0], -scale, quotientAndRemainder[1].signum() != 0);
    }

    private static BigInteger allDigits(CharSequence str, int pos, int end) {
        while (!DigitUtils.isDigit(str.charAt(pos)) && str.charAt(pos) != '.')
            ++pos;
        int start = pos;
        int point = -1;
        for (; pos < end && (DigitUtils.isDigit(str.charAt(pos)) || str.charAt(pos) == '.'); pos++)
            if (str.charAt(pos) == '.')
                point = pos;
        if (point < 0)
            return parseRun(str, start, pos);
        return parseRun(str, start, point).multiply(BigInteger.TEN.pow(pos - point - 1)).add(parseRun(str, point + 1, pos));
    }

    private static BigInteger parseRun(CharSequence str, int start, int end) {
        if (start == end)
            return BigInteger.ZERO;
        Map<Integer, BigInteger> powersOf10 = new HashMap<>();
        addPowersOf10(powersOf10, start, end);
        return BigDecimalParser.parseDigitsDivided(str, start, end, powersOf10);
    }

    /**
     * Puts in the powers of ten that parseDigitsDivided looks up for its splits.
     */
    private static void addPowersOf10(Map<Integer, BigInteger> powersOf10, int start, int end) {
        if (end - start <= 400)
            return;
        int middle = ParseMath.midpoint(start, end);
        powersOf10.computeIfAbsent(end - middle, BigInteger.TEN::pow);
        addPowersOf10(powersOf10, start, middle);
        addPowersOf10(powersOf10, middle, end);
    }

}
