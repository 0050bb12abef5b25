/*
 * Builds a 256-entry lookup table that maps ASCII characters to their hex digit values, with -1
 * for all other characters and a separate mark for '.'. It also provides helpers that read a
 * character within bounds and look up its value.
 */
package app.numparse;

import java.util.Arrays;

abstract class DigitTable {

    static final byte[] digitValues = new byte[256];

    static {

        Arrays.fill(digitValues, (byte)-1);

        int ch;

        for (ch = '0'; ch <= '9'; ++ch)
            digitValues[ch] = (byte)(ch - '0');

        for (ch = 'A'; ch <= 'F'; ++ch)
            digitValues[ch] = (byte)(10 + (ch - 'A'));

        for (ch = 'a'; ch <= 'f'; ++ch)
            digitValues[ch] = (byte)(10 + (ch - 'a'));

        // the decimal point is marked with -4
        for (ch = '.'; ch <= '.'; ++ch)
            digitValues[ch] = (byte)-4;

    }

    /**
     * Returns NUL past end, so callers can test the next character without checking bounds
     * themselves.
     */
    protected static char charOrNul(CharSequence str, int i, int end) {
        return i < end? str.charAt(i): 0;
    }

    protected static int digitValue(char ch) {
        // Characters at or above 128 return -1 without indexing the table.
        return ch < 128? digitValues[ch]: -1;
    }

}
