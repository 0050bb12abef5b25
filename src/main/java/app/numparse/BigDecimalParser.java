package app.numparse;

import java.math.BigInteger;
import java.util.Map;

abstract class BigDecimalParser {

    /**
     * Parses a sequence of digits to a BigInteger value.
     *
     * @param str is the input string where the digits are located.
     * @param start inclusive start index of digits.
     * @param end exclusive end index of digits.
     * @return BigInteger value of the concatenated digits.
     */

    static BigInteger parseDigits(CharSequence str, final int start, final int end) {

        final int length = end - start;
        BigIntegerBuilder builder;
        boolean allValid;
        int firstLength;
        int firstValue;
        int pos;
        int blockValue;

        // The builder is sized from the digit count, so it must hold any value of that many
        // digits.
        builder = new BigIntegerBuilder(ParseMath.bitsNeeded(length));
        allValid = true;

        // The leading group takes length mod 8 digits, so the rest splits into whole 8-digit
        // blocks. For example, 19 digits become 3, then 8, then 8.
        firstLength = length & 7;
        pos = start + firstLength;

        firstValue = DigitUtils.parseLeadingDigits(str, start, pos);

        // A negative block value marks bad input. Validity is gathered and checked once after all
        // blocks are read.
        allValid &= (firstValue >= 0);
        builder.addInt(firstValue);

        while (pos < end) {
            blockValue = DigitUtils.parseEightDigits(str, pos);
            allValid &= (blockValue >= 0);
            // Each new block shifts the value left by 10^8.
            builder.multiplyAddInt(100000000, blockValue);
            pos += 8;
        }

        if (!allValid)
            throw new NumberFormatException("illegal syntax");

        return builder.toBigInteger();

    }

    /**
     * Recursively parses a sequence of digits to a BigInteger value.
     *
     * @param str is the input string where the digits are located.
     * @param start inclusive start index of the digits.
     * @param end exclusive end index of the digits.
     * @param powersOf10 map of exponents to powers of ten.
     * @return BigInteger value of the concatenated digits.
     */

    static BigInteger parseDigitsDivided(CharSequence str, int start, int end, Map powersOf10) {
        // Up to 400 digits are parsed directly. Longer runs are split, and the left half is the
        // high-order part scaled by 10^(digits in the right half). For example, "12345" split
        // after 2 gives 12*10^3+345.
        if (end - start <= 400) {
            return parseDigits(str, start, end);
        } else {

            int middle;
            BigInteger parsedHigh;
            BigInteger powerOfTen;
            BigInteger parsedLow;

            middle      = ParseMath.midpoint(start, end);
            parsedHigh  = parseDigitsDivided(str, start, middle, powersOf10);
            parsedLow   = parseDigitsDivided(str, middle, end, powersOf10);
            // powersOf10 must hold a BigInteger for every right-half length the splits produce,
            // keyed by Integer.
            powerOfTen  = (BigInteger)powersOf10.get(end - middle);

            return parsedLow.add(BigIntegerMath.multiply(parsedHigh, powerOfTen));

        }
    }

}
