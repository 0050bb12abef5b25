package app.numparse;

import java.math.BigInteger;

/**
 * Turns a binary mantissa and a power of two into the nearest float, ties to even.
 */
class HexFloatParser extends NumberParserBase {

    /**
     * digits * 2^exponent; when digits were truncated, every hex digit is read again from str.
     */
    static float valueOf(CharSequence str, int offset, int end, long digits, int exponent, boolean truncated) {
        BigInteger mantissa;
        if (truncated) {
            int pos = offset;
            while (str.charAt(pos) != 'x' && str.charAt(pos) != 'X')
                ++pos;
            StringBuilder hex = new StringBuilder();
            for (++pos; pos < end && digitValue(str.charAt(pos)) != -1; pos++)
                if (str.charAt(pos) != '.')
                    hex.append(str.charAt(pos));
            mantissa = new BigInteger(hex.toString(), 16);
        } else
            mantissa = new BigInteger(Long.toUnsignedString(digits));
        return toFloat(mantissa, exponent, false);
    }

    /**
     * Rounds mantissa * 2^exponent to a float. sticky tells that a nonzero part below the
     * mantissa was dropped.
     */
    static float toFloat(BigInteger mantissa, int exponent, boolean sticky) {
        if (mantissa.signum() == 0)
            return 0f;
        int length = mantissa.bitLength();
        int leadingExponent = length - 1 + exponent;
        if (leadingExponent > Float.MAX_EXPONENT)
            return Float.POSITIVE_INFINITY;
        // Below 2^-126 the subnormal floats keep fewer bits.
        int precision = leadingExponent < Float.MIN_EXPONENT? 24 - (Float.MIN_EXPONENT - leadingExponent): 24;
        int shift = length - precision;
        long kept;
        if (shift > 0) {
            boolean half = mantissa.testBit(shift - 1);
            sticky |= mantissa.getLowestSetBit() < shift - 1;
            kept = mantissa.shiftRight(shift).longValue();
            if (half && (sticky || (kept & 1) != 0))
                ++kept;
        } else {
            kept = mantissa.longValue();
            shift = 0;
        }
        return Math.scalb((float)kept, exponent + shift);
    }

}
