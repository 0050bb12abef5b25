/*
 * Parses a decimal or hexadecimal floating-point literal from a CharSequence range into a long
 * that a subclass produces. parseFloatValue checks bounds, skips leading whitespace and an
 * optional sign, then dispatches: a first character at or above 'I' goes to parseSpecial, "0x" or
 * "0X" to parseHex, and anything else to parseDecimal. The scanners check syntax, collect
 * significant digits into a long with a power-of-ten or power-of-two exponent, and hand these to
 * buildDecimal or buildHex. Subclasses also supply the NaN and infinity results, and malformed
 * text raises NumberFormatException.
 */
package app.numparse;

abstract class FloatingParser extends NumberParserBase {

    /**
     * start is the first character after any sign and leading zero, while offset is only passed on
     * to buildDecimal. hasZeroStart lets "0" or "0." pass even though no digits follow the zero.
     */
    private long parseDecimal(CharSequence str, int start, int offset, int end, boolean negative, boolean hasZeroStart) {

        char ch = 0;
        int pointPos = -1;
        int pos = start;
        long digits = 0;
        boolean badSyntax = false;

        int exponent;
        int digitCount;
        int exp;
        int expSign;
        int i;
        int pointCount;
        int truncatedExponent;
        boolean truncated;
        int expAcc;

        // Digits accumulate into a long, which may wrap past 19 digits but is then re-read below.
        // A second point only sets badSyntax; the first other character ends the scan and stays in
        // ch.
        for (; pos < end; pos++) {
            ch = str.charAt(pos);
            if (DigitUtils.isDigit(ch))
                digits = 10*digits + ch - '0';
            else if (ch == '.') {
                badSyntax |= (pointPos >= 0);
                pointPos = pos;
            } else
                break;
        }

        // For "12.5" the scan ends at 4 with the point at 2, so digitCount is 3 and exponent is 2
        // - 4 + 1 = -1, giving 125e-1.
        if (pointPos < 0) {
            digitCount = pos - start;
            pointPos = pos;
            exponent = 0;
        } else {
            digitCount = pos - start - 1;
            exponent = pointPos - pos + 1;
        }

        exp = 0;
        if ((ch | 0x20) == 'e') {

            i = pos + 1;
            ch = DigitTable.charOrNul(str, i, end);

            expSign = (ch == '-')? 1: 0;
            if ((ch == '-') || (ch == '+'))
                ch = DigitTable.charOrNul(str, ++i, end);

            // A missing exponent digit is only flagged here; the loop still consumes one character
            // before the flag rejects the input.
            badSyntax |= !DigitUtils.isDigit(ch);

            expAcc = 0;
            do {
                // The accumulator stops growing once it reaches 10^8, so huge exponents stay clear
                // of int overflow yet outweigh any digit count. For example, "e99999999999" yields
                // 999999999.
                if (expAcc < 100000000)
                    expAcc = expAcc * 10 + (ch - '0');
                ch = DigitTable.charOrNul(str, ++i, end);
            } while (DigitUtils.isDigit(ch));

            exp = (expSign != 0)? -expAcc: expAcc;
            exponent += exp;

        } else
            i = pos;

        if (ch == 'd' | ch == 'D' | ch == 'f' | ch == 'F')
            ++i;
        i = skipWhitespace(str, i, end);

        // A literal without digits fails unless it began with '0', so "." and ".e5" are rejected.
        if (badSyntax || i < end || !hasZeroStart && digitCount == 0)
            throw new NumberFormatException("illegal syntax");

        if (digitCount <= 19) {
            truncated = false;
            truncatedExponent = 0;
        } else {

            // too many digits for a long: re-read as many as fit
            digits = 0;
            pointCount = 0;

            // The re-read stops once the value reaches 10^18, so every multiply by 10 stays below
            // 2^64.
            for (i = start; i < pos; i++) {
                ch = str.charAt(i);
                if (ch == '.')
                    ++pointCount;
                else {
                    if (Long.compareUnsigned(digits, 1000000000000000000L) >= 0)
                        break;
                    digits = 10*digits + (ch - '0');
                }
            }

            // For a 23-digit integer that starts with a nonzero digit, 19 digits are kept, i stops
            // at 19 and pointPos is 23, so the kept value is scaled by 10^(23 - 19) = 10^4.
            truncated = i < pos;
            truncatedExponent = pointPos - i + pointCount + exp;

        }

        return buildDecimal(str, offset, end, negative, digits, exponent, truncated, truncatedExponent);

    }

    /**
     * The exponent counts bits, four per hex digit, and it must come from a mandatory 'p' part.
     */
    private long parseHex(CharSequence str, int start, int offset, int end, boolean negative) {

        char ch = 0;
        int pointPos = -1;
        int pos = start;
        long digits = 0;
        boolean badSyntax = false;

        int exponent;
        int digitCount;
        int exp;
        int i;
        boolean hasBinaryExponent;
        int expSign;
        int expAcc;
        boolean truncated;
        int pointCount;
        int digit;

        for (; pos < end; pos++) {

            ch = str.charAt(pos);
            digit = DigitTable.digitValue(ch);

            if (digit >= 0)
                digits = (digits << 4) | digit;
            else {

                // -4 marks the decimal point
                if (digit == -4) {

                    badSyntax |= (pointPos >= 0);

                    // After a point, hex digits are read in blocks of eight until a block is
                    // rejected. pos is left on the last consumed character so that the loop
                    // increment resumes just after it.
                    for (i = pos; i < end - 8; i += 8) {
                        long eightDigits = DigitUtils.parseEightHexDigits(str, i + 1);
                        if (eightDigits < 0)
                            break;
                        digits = (digits << 32) + eightDigits;
                    }
                    pointPos = pos;
                    pos = i;

                } else
                    break;

            }

        }

        if (pointPos < 0) {
            digitCount = pos - start;
            pointPos = pos;
            exponent = 0;
        } else {
            // For "0x1.8p0" the digits give 0x18 = 24 and one digit follows the point, so exponent
            // is -1 × 4 = -4 and the value is 24 × 2^-4 = 1.5.
            digitCount = (pos - start - 1);
            exponent = Math.min(pointPos - pos + 1, 1024);
            exponent *= 4;
        }

        hasBinaryExponent = ((ch | 0x20) == 'p');

        exp = 0;
        if (hasBinaryExponent) {

            i = pos + 1;
            ch = DigitTable.charOrNul(str, i, end);

            expSign = (ch == '-')? 1: 0;

            if ((ch == '-') || (ch == '+'))
                ch = DigitTable.charOrNul(str, ++i, end);

            badSyntax |= !DigitUtils.isDigit(ch);

            expAcc = 0;
            do {
                if (expAcc < 100000000)
                    expAcc = expAcc * 10 + (ch - '0');
                ch = DigitTable.charOrNul(str, ++i, end);
            } while (DigitUtils.isDigit(ch));

            exp = (expSign != 0)? -expAcc: expAcc;
            exponent += exp;

        } else
            i = pos;

        if (ch == 'd' | ch == 'D' | ch == 'f' | ch == 'F')
            ++i;
        i = skipWhitespace(str, i, end);

        if (badSyntax | i < end | digitCount == 0 | !hasBinaryExponent)
            throw new NumberFormatException("illegal syntax");

        if (digitCount <= 16) {
            truncated = false;
            pointCount = 0;
        } else {

            // too many digits for a long: re-read as many as fit
            digits = 0;
            pointCount = 0;

            // Stopping at 10^18 keeps each 4-bit shift within 64 bits, since 16 × 10^18 is below
            // 2^64.
            for (i = start; i < pos; i++) {
                digit = DigitTable.digitValue(str.charAt(i));
                if (digit >= 0) {
                    if (Long.compareUnsigned(digits, 1000000000000000000L) >= 0)
                        break;
                    digits = (digits << 4) | digit;
                } else
                    ++pointCount;
            }

            truncated = i < pos;

        }

        // The last argument is the bit exponent of the kept digits. An 18-digit hex integer with
        // 16 digits kept gives (18 - 16) × 4 = 8, plus the 'p' exponent.
        return buildHex(str, offset, end, negative, digits, exponent, truncated, (pointPos - i + pointCount) * 4 + exp);

    }

    /**
     * Only an exact, case-sensitive "NaN" or "Infinity" followed by optional whitespace is
     * accepted. The sign selects negative infinity but is ignored for NaN.
     */
    private long parseSpecial(CharSequence str, int pos, int end, boolean negative) {

        if (str.charAt(pos) == 'N') {
            if (pos + 2 < end && str.charAt(pos + 1) == 'a' && str.charAt(pos + 2) == 'N' && skipWhitespace(str, pos + 3, end) == end)
                return nanValue();
        } else if (pos + 7 < end && str.charAt(pos) == 'I' && str.charAt(pos + 1) == 'n' && str.charAt(pos + 2) == 'f' && str.charAt(pos + 3) == 'i' && str.charAt(pos + 4) == 'n' && str.charAt(pos + 5) == 'i' && str.charAt(pos + 6) == 't' && str.charAt(pos + 7) == 'y' && skipWhitespace(str, pos + 8, end) == end)
            return negative? negInfinityValue(): infinityValue();
        throw new NumberFormatException("illegal syntax");

    }

    /**
     * Every character at or below the space, control characters included, counts as whitespace.
     */
    private static int skipWhitespace(final CharSequence str, int i, final int end) {
        while (i < end && str.charAt(i) <= ' ')
            ++i;
        return i;
    }

    abstract long nanValue();

    abstract long negInfinityValue();

    public final long parseFloatValue(final CharSequence str, final int offset, final int length) {

        int pos;
        char ch = 0;
        boolean negative = false;
        long result;

        // The second test catches an end index that overflows int. Range errors raise
        // IllegalArgumentException, not NumberFormatException.
        if (offset < 0 || offset + length < offset || offset + length > str.length() || length > Integer.MAX_VALUE - 4)
            throw new IllegalArgumentException("offset < 0 or length > str.length");

        pos = skipWhitespace(str, offset, offset + length);

        if (pos == offset + length)
            throw new NumberFormatException("illegal syntax");

        ch = str.charAt(pos);
        negative = (ch == '-');

        if (negative || ch == '+') {
            ++pos;
            ch = DigitTable.charOrNul(str, pos, offset + length);
            if (ch == 0)
                throw new NumberFormatException("illegal syntax");
        }

        // Digits and '.' sort below 'I', so numeric text never reaches parseSpecial.
        if (ch >= 'I')
            result = parseSpecial(str, pos, offset + length, negative);
        else {

            boolean hasZeroStart = (ch == '0');
            int start;

            if (hasZeroStart) {
                start = pos+1;
                ch = DigitTable.charOrNul(str, start, offset + length);
                if (ch == 'x' | ch == 'X')
                    result = parseHex(str, pos+2, offset, offset + length, negative);
                else
                    result = parseDecimal(str, start, offset, offset + length, negative, hasZeroStart);
            } else {
                start = pos;
                result = parseDecimal(str, start, offset, offset + length, negative, hasZeroStart);
            }

        }

        return result;

    }

    abstract long infinityValue();

    abstract long buildDecimal(CharSequence source, int offset, int end, boolean negative, long digits, int exponent, boolean truncatedDigits, int truncatedExponent);

    abstract long buildHex(CharSequence source, int offset, int end, boolean negative, long digits, int exponent, boolean truncatedDigits, int truncatedExponent);

}
