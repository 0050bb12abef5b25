package app.numparse;

/**
 * Digit tests and fixed-width digit blocks. A block with any invalid char yields -1.
 */
abstract class DigitUtils {

    static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * Value of the decimal digits from start to end (at most 8), or -1 if one is not a digit.
     */
    static int parseLeadingDigits(CharSequence str, int start, int end) {
        int value = 0;
        for (int i = start; i < end; i++) {
            char ch = str.charAt(i);
            if (!isDigit(ch))
                return -1;
            value = 10*value + (ch - '0');
        }
        return value;
    }

    static int parseEightDigits(CharSequence str, int pos) {
        return parseLeadingDigits(str, pos, pos + 8);
    }

    /**
     * The 32-bit value of the eight hex digits at pos, or -1 if one is not a hex digit.
     */
    static long parseEightHexDigits(CharSequence str, int pos) {
        long value = 0;
        for (int i = pos; i < pos + 8; i++) {
            int digit = DigitTable.digitValue(str.charAt(i));
            if (digit < 0)
                return -1;
            value = (value << 4) | digit;
        }
        return value;
    }

}
