/*
 * Turns parsed sign, digits and exponent into float bit patterns returned as longs, with the
 * decimal and hex work handed to DecimalFloatParser and HexFloatParser.
 */
package app.numparse;

/**
 * Gives the float's bit pattern in the low 32 bits of the result.
 */
class BitsFloatParser extends FloatingParser {

    private static long bits(boolean negative, float value) {
        // The sign is applied by negating the float, so a negative zero keeps its sign bit.
        // Widening the int to a long sign-extends it, so negative values also set the high 32
        // bits.
        return Float.floatToRawIntBits(negative? -value: value);
    }

    @Override
    long nanValue() {
        // NaN takes the canonical Float.NaN bits, with no sign applied.
        return Float.floatToRawIntBits(Float.NaN);
    }

    @Override
    long negInfinityValue() {
        return bits(true, Float.POSITIVE_INFINITY);
    }

    @Override
    long infinityValue() {
        return bits(false, Float.POSITIVE_INFINITY);
    }

    @Override
    long buildDecimal(CharSequence source, int offset, int end, boolean negative, long digits, int exponent, boolean truncatedDigits, int truncatedExponent) {
        // The truncatedExponent argument is not passed on; the decimal path reads the digits again
        // from source when truncatedDigits is set.
        return bits(negative, DecimalFloatParser.valueOf(source, offset, end, digits, exponent, truncatedDigits));
    }

    @Override
    long buildHex(CharSequence source, int offset, int end, boolean negative, long digits, int exponent, boolean truncatedDigits, int truncatedExponent) {
        return bits(negative, HexFloatParser.valueOf(source, offset, end, digits, exponent, truncatedDigits));
    }

}
